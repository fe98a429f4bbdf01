/*
 * Works out what one catalog-tree resource depends on and what it acts on. accept decides whether
 * a type name is handled. getResource then looks the resource up by id in the metadata service,
 * DAOs, user manager, macro service and task/schedule factories, collecting referenced ids,
 * affected ids and free text such as expressions, scripts or URLs. That text is mined for more ids
 * by getIdsFromText, while getTargetReportIds pulls report ids from jump-rule actions and URLs
 * after stripping comments. Schema ids for tables and procedures come from buildSchemaId, and
 * everything is returned in a RefResource with the element's full catalog path.
 */
package bof.oltp;

import bof.BOFException;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.macro.IMacroService;
import bof.metadata.IReference;
import bof.metadata.assist.RefResource;
import bof.scheduletask.ITask;
import bof.scheduletask.TaskType;
import bof.scheduletask.schedule.ScheduleBO;
import bof.scheduletask.schedule.ScheduleFactory;
import bof.scheduletask.task.ExportReportTaskBO;
import bof.scheduletask.task.FillDataTaskBO;
import bof.scheduletask.task.SelfDefineTaskBO;
import bof.scheduletask.task.TaskBO;
import bof.scheduletask.task.TaskFactory;
import bof.user.IRole;
import bof.usermanager.IUserManagerModule;

import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.client.expression.ExpressionService;
import com.galtanor.client.expression.NodeData;
import com.galtanor.client.permission.GroupElement;
import com.galtanor.client.permission.RoleElement;
import com.galtanor.client.permission.RowPermissionApplyRange;
import com.galtanor.client.permission.RowPermissionBO;
import com.galtanor.client.permission.UserElement;
import com.galtanor.jump.JumpRuleMatcher;
import com.galtanor.metadata.AbstractFieldBO;
import com.galtanor.metadata.AbstractQuery;
import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.metadata.BusinessViewOutputFieldBO;
import com.galtanor.metadata.CalcFieldBO;
import com.galtanor.metadata.ProcedureQuery;
import com.galtanor.metadata.RawSqlQuery;
import com.galtanor.metadata.SQLQuery;
import com.galtanor.metadata.TableLinksGraphBO;
import com.galtanor.metadata.TextQuery;
import com.galtanor.report.SimpleReportBO;
import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicProcedure;
import com.galtanor.repository.BasicProcedureField;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.BusinessAttribute;
import com.galtanor.repository.BusinessObject;
import com.galtanor.repository.BusinessTheme;
import com.galtanor.repository.CalcField;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.JumpRule;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.RowPermission;
import com.galtanor.repository.TableLinkView;
import com.galtanor.repository.TempTable;
import com.galtanor.repository.TransformRule;
import com.galtanor.repository.URLLink;
import com.galtanor.repository.UserProperty;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.CatalogElementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no fields and fetches the module and service singletons on every call, so one instance can
 * answer any number of lookups.
 */
public class GaltaNorReference implements IReference {

    @Override
    public boolean accept(String type) {
        // Answers true only when the string is the exact name of a CatalogElementType constant
        // listed in one of the four switches. An unknown name makes valueOf throw
        // IllegalArgumentException, which becomes false. The split into four switches is only a
        // grouping: each listed case returns true and every other value falls through to the next
        // switch.
        CatalogElementType et = null;
        try {
            et = CatalogElementType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return false;
        }
        switch (et) {
        case SECURITY_MANAGER:
        case ROLE_MANAGER:
        case ADVANCED_SECURITY:
        case USER_PROPERTIES:
        case MACROS:
        case JUMPRULES:
        case TRANSFORMRULES:
        case TASKS:
        case SCHEDULES:
        case DATAFORMATS:
        case DATATYPE_REF_PARAM:
        case OPTIONS:
        case ROW_PERMISSION:
        case MAPAREA_MANAGE: {
            return true;
        }
        default: {
            break;
        }
        }
        switch (et) {
        case DATASOURCES:
        case CALC_FIELDS:
        case LINK_VIEWS:
        case BUSINESS_THEMES:
        case FUNCTIONS:
        case SYSTEM_FUNCTIONS:
        case DB_FUNCTIONS:
        case PARAMS:
        case DEFAULT_TREENODE:
        case SYSTEM_TREENODE:
        case SELF_TREENODE:
        case DB_FUNCTION:
        case FAVORITE_TREENODE: {
            return true;
        }
        default: {
            break;
        }
        }
        switch (et) {
        case GROUP:
        case ROLE:
        case USER:
        case MACRO:
        case JUMPRULE:
        case DATASOURCE:
        case UNIONDATASOURCE:
        case SCHEMA:
        case BASETABLE_REF:
        case BASETABLE:
        case BASEVIEW_REF:
        case BASEVIEW:
        case FIELD:
        case BASEPROCEDURE:
        case PROC_FIELD:
        case TEMPTABLEWORKSPACE:

        case FUNCTION:
        case BUSINESS_VIEW_FIELD:
        case BI3OLAP_REPORT: {
            return true;
        }
        default: {
            break;
        }
        }
        switch (et) {
        case URL:
        case CALC_FIELD:
        case LINK_VIEW:
        case BUSINESS_THEME:
        case BUSINESS_OBJECT:
        case BUSINESS_ATTRIBUTE:
        case USER_PROPERTY:
        case PARAM:
        case PROC_BUSINESS_VIEW:
        case TEXT_BUSINESS_VIEW:
        case RAWSQL_BUSINESS_VIEW:
        case BUSINESS_VIEW:
        case SIMPLE_REPORT:
        case TRANSFORMRULE:
        case TASK:
        case SCHEDULE: {
            return true;
        }
        default: {
            break;
        }
        }
        // Reached for any valid constant that none of the four switches names.
        return false;
    }

    @Override
    public RefResource getResource(ICatalogElement catalog) {
        // Returns null for a null element or an unaccepted type. Accepted types without a case
        // below, such as SECURITY_MANAGER or DATASOURCE, still get a RefResource, with empty lists
        // and null content. refIdList holds ids this resource uses, affIdList ids it acts on (only
        // jump rules fill it), and content is text whose ids are appended at the end. Ids are not
        // de-duplicated, so one id may appear several times.
        if (catalog == null || !accept(catalog.getType())) {
            return null;
        }
        MetaDataServiceImpl mds = MetaDataServiceImpl.getInstance();
        ICatalogTreeModule ctm = GaltaNorModule.getInstance().getCatalogTreeModule();
        IUserManagerModule um = GaltaNorModule.getInstance().getUserManagerModule();
        IMacroService ms = GaltaNorModule.getInstance().getMacroService();
        // Cannot throw here, because accept has already matched the name to a constant.
        CatalogElementType type = CatalogElementType.valueOf(catalog.getType());
        String id = catalog.getId();
        // Resolved before the switch so the path is returned whatever branch runs.
        String path = ctm.getCatalogElementFullPath(id);
        List<String> refIdList = new ArrayList<String>();
        List<String> affIdList = new ArrayList<String>();
        String content = null;
        switch (type) {
        // 权限体系
        case ROW_PERMISSION: {
            // Not looked up by id: every stored rule is scanned. Each rule's table, that table's
            // data source, and the roles, groups and users in its apply range are listed. All rule
            // expressions are joined with no separator into content for id extraction.
            List<RowPermission> rpList = GaltaNorDAOFactory.getRowPermissionDAO()
                    .getRowPermissionAll();
            if (rpList != null) {
                // content becomes "" only when a list exists, so a null list leaves content null
                // and skips text parsing.
                content = "";
                for (RowPermission rp : rpList) {
                    RowPermissionBO rpBO = new RowPermissionBO(rp);
                    refIdList.add(rpBO.getTable().getDataSource().getId());
                    refIdList.add(rpBO.getTable().getId());
                    RowPermissionApplyRange applyRange = rpBO.getApplyRange();
                    if (applyRange != null) {
                        List<RoleElement> roleEls = applyRange.getRoles();
                        for (RoleElement roleEl : roleEls) {
                            refIdList.add(roleEl.getId());
                        }
                        List<GroupElement> groupEls = applyRange.getGroups();
                        for (GroupElement groupEl : groupEls) {
                            refIdList.add(groupEl.getId());
                        }
                        List<UserElement> userEls = applyRange.getUsers();
                        for (UserElement userEl : userEls) {
                            refIdList.add(userEl.getId());
                        }
                    }
                    content += rpBO.getExpression();
                }
            }
            break;
        }
        case GROUP:
            // A group depends on every role returned for it; USER below does the same for a user's
            // roles. A null list adds nothing.
            List<? extends IRole> roles = um.getAllRolesOfGroup(id);
            if (roles != null) {
                for (IRole r : roles) {
                    refIdList.add(r.getId());
                }
            }
            break;
        case USER:
            List<? extends IRole> roles2 = um.getAllRolesOfUser(id);
            if (roles2 != null) {
                for (IRole r : roles2) {
                    refIdList.add(r.getId());
                }
            }
            break;
        // There is no break here, so control runs on into the JUMPRULE case with the same id,
        // which rebuilds content from display and action text.
        case MACRO: {// 宏 -> 跳转规则
            JumpRule macroRule = mds.getJumpRule(id);
            if (macroRule != null) {
                content = macroRule.getDisplay();
            }
        }
        case JUMPRULE: {// 跳转规则 -> 源对象、目标（content和条件的右边）
            JumpRule jumpRule = mds.getJumpRule(id);
            if (jumpRule != null) {
                // The matcher's data source, business view and simple report id lists name the
                // objects the rule applies to, so they go to affIdList. Report ids opened by the
                // action script go to refIdList instead.
                JumpRuleMatcher ruleMatcher = jumpRule.getMatcher();
                if (ruleMatcher.getDatasourceIDList() != null) {
                    affIdList.addAll(ruleMatcher.getDatasourceIDList());
                }
                if (ruleMatcher.getBusinessViewIDList() != null) {
                    affIdList.addAll(ruleMatcher.getBusinessViewIDList());
                }
                if (ruleMatcher.getSimpleReportIDList() != null) {
                    affIdList.addAll(ruleMatcher.getSimpleReportIDList());
                }
                String actionText = jumpRule.getAction();
                // false selects script parsing, so ids come from context.openURL/openReport calls
                // in the action text.
                List<String> targetReportIds = this.getTargetReportIds(actionText, false);
                if (targetReportIds != null && targetReportIds.size() > 0) {
                    refIdList.addAll(targetReportIds);
                }
                content = "";
                String displayText = jumpRule.getDisplay();
                if (displayText != null) {
                    content += displayText;
                }
                if (actionText != null) {
                    content += " " + actionText;
                }
                // When display and action are both absent or blank, content stays null so no
                // expression parsing is tried.
                if ("".equals(content.trim())) {
                    content = null;
                }
            }
            break;
        }
        // 实体资源
        case SCHEMA: {
            // The owning data source is searched for at most two levels up. The direct parent is
            // used if its type ends in DATASOURCE; otherwise the grandparent is tried. If neither
            // matches, no id is added.
            ICatalogElement pEl = ctm.getParentCatalogElement(id);
            if (pEl != null) {
                if (!pEl.getType().endsWith("DATASOURCE")) {
                    pEl = ctm.getParentCatalogElement(pEl.getId());
                }
                if (pEl != null && pEl.getType().endsWith("DATASOURCE")) {
                    refIdList.add(pEl.getId());
                }
            }
            break;
        }
        case BASETABLE_REF:
        case BASETABLE:
        case BASEVIEW_REF:
        case BASEVIEW: {// 获取schema
            BasicTable basicTab = mds.getTable(id);
            if (basicTab != null) {
                String tabSchemaName = basicTab.getSchema();
                DataSource tableDs = basicTab.getDataSource();
                // A schema id is built from the data source name and schema name, with a TEMP
                // marker when the table id marks a temporary table.
                String tabSchemaId = buildSchemaId(tableDs, tabSchemaName, id);
                if (tabSchemaId != null) {
                    refIdList.add(tabSchemaId);
                }
                // 通过id来判断是否为临时表
                boolean isTempTable = (id.indexOf(".TEMP." + tableDs.getName() + ".") != -1);
                if (isTempTable) {
                    // For a temporary table, its stored resource id, when present, is added as
                    // another referenced id.
                    TempTable tmpTable = mds.getTempTable(id);
                    if (tmpTable != null && tmpTable.getResId() != null) {
                        refIdList.add(tmpTable.getResId());
                    }
                }
            }
            break;
        }
        case FIELD: {// 获取表
            BasicField basicField = mds.getField(id);
            if (basicField != null) {
                // A field's only recorded dependency is its owning table.
                refIdList.add(basicField.getTable().getId());
            }
            break;
        }
        case BASEPROCEDURE: {// 获取schema
            BasicProcedure basicProc = mds.getProcedure(id);
            if (basicProc != null) {
                String procSchemaName = basicProc.getSchema();
                String procSchemaId = buildSchemaId(basicProc.getDataSource(), procSchemaName, id);
                if (procSchemaId != null) {
                    refIdList.add(procSchemaId);
                }
            }
            break;
        }
        case PROC_FIELD: {// 获取存储过程
            BasicProcedureField basicProcField = mds.getProcedureField(id);
            if (basicProcField != null) {
                refIdList.add(basicProcField.getProcedure().getId());
            }
            break;
        }
        case BI3OLAP_REPORT:
        // BI3OLAP_REPORT elements are read as URL links too. The link text becomes content and is
        // also searched for a report id.
        case URL: {// URL -> 目标，通过解析值得到
            URLLink url = mds.getURLLink(id);
            if (url != null) {
                content = url.getUrl();
                // true means the whole URL is treated as one link, and only its first id=
                // parameter is taken.
                List<String> urlTargetIds = this.getTargetReportIds(content, true);
                if (urlTargetIds != null && urlTargetIds.size() > 0) {
                    refIdList.addAll(urlTargetIds);
                }
            }
            break;
        }
        case CALC_FIELD: {// 计算字段 -> 数据源，内容
            CalcField calcField = mds.getCalcField(id);
            if (calcField != null) {
                refIdList.add(calcField.getDataSource().getId());
                content = calcField.getExpression();
            }
            break;
        }
        case LINK_VIEW: {// 链接视图 -> 表
            TableLinkView tableLinkView = mds.getTableLinkView(id);
            if (tableLinkView != null) {
                String tableList = tableLinkView.getTableList();// 格式：表ID，表ID，示例：xxx.xxx.xxx
                if (tableList != null) {
                    // Splitting on commas with any surrounding whitespace turns "a.s.t1 , a.s.t2"
                    // into two ids. The empty check drops the blank entry a leading comma
                    // produces, as in ",a.s.t1".
                    String[] tblIds = tableList.split("\\s*,\\s*");
                    for (String tblId : tblIds) {
                        if (!"".equals(tblId)) {
                            refIdList.add(tblId);
                        }
                    }
                }
            }
            break;
        }
        case BUSINESS_THEME: {// 主题 -> 数据源
            BusinessTheme businessTheme = mds.getBusinessTheme(id);
            if (businessTheme != null) {
                refIdList.add(businessTheme.getDataSource().getId());
            }
            break;
        }
        case BUSINESS_OBJECT: {// 业务对象 -> 主题，父亲
            BusinessObject bizObj = mds.getBusinessObject(id);
            if (bizObj != null) {
                refIdList.add(bizObj.getTheme().getId());
                BusinessObject pObj = bizObj.getParentObject();
                if (pObj != null) {
                    refIdList.add(pObj.getId());
                }
            }
            break;
        }
        case BUSINESS_ATTRIBUTE: {// 业务属性 -> 父亲，表达式
            BusinessAttribute bizAttr = mds.getBusinessAttribute(id);
            if (bizAttr != null) {
                refIdList.add(bizAttr.getObject().getId());
                content = bizAttr.getExpressionText();
            }
            break;
        }
        case USER_PROPERTY: {// 用户属性 -> 数据源，表达式
            UserProperty userProperty = mds.getUserProperty(id);
            if (userProperty != null) {
                refIdList.add(userProperty.getDataSource().getId());
                content = userProperty.getExpression();
            }
            break;
        }
        case PARAM: {// 参数 -> 数据源
            Parameter param = mds.getParameter(id);
            if (param != null) {
                refIdList.add(param.getDataSource().getId());
                // The three values are joined with no separator. For example, standby "^P_x^",
                // default null and root "^P_y^" give "^P_x^^P_y^", and the regex fallback can
                // still find both marked ids.
                content = "";
                String txt = param.getStandByValue();
                if (txt != null) {
                    content += txt;
                }
                txt = param.getDefaultValue();
                if (txt != null) {
                    content += txt;
                }
                txt = param.getRootValue();
                if (txt != null) {
                    content += txt;
                }
                if ("".equals(content.trim())) {
                    content = null;
                }
            }
            break;
        }
        // 业务视图 -> 通用
        case PROC_BUSINESS_VIEW: {
            BusinessViewBO viewBO = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchBusinessView(id);
            ProcedureQuery query = null;
            if (viewBO != null) {
                HashMap<String, AbstractQuery> queryMap = viewBO.getQueries();
                // The first ProcedureQuery met in the HashMap's iteration order is used, and
                // queries of other kinds are ignored.
                for (String key : queryMap.keySet()) {
                    if (queryMap.get(key) instanceof ProcedureQuery) {
                        query = (ProcedureQuery) queryMap.get(key);
                        break;
                    }
                }
            }
            // Nothing is collected when the view is missing or has no procedure query. viewBO is
            // always non-null when query is.
            if (query != null) {
                refIdList.add(viewBO.getDataSourceID());
                refIdList.add(query.getProcedureId());
                List<AbstractFieldBO> procFieldList = query.getSelectFields();
                if (procFieldList != null) {
                    for (AbstractFieldBO procField : procFieldList) {
                        refIdList.add(procField.getId());
                    }
                }
                Map<String, String> procParamMap = query.getParamMap();
                if (procParamMap != null) {
                    // The parameter map's values are added as referenced ids.
                    refIdList.addAll(procParamMap.values());
                }
                List<BusinessViewOutputFieldBO> outFields = viewBO.getWorkspace().getOutputFieldList();
                if (outFields != null) {
                    for (BusinessViewOutputFieldBO outField : outFields) {
                        String ruleId = outField.getTransformRule();
                        // An output field whose transform rule is null or the marker "none", in
                        // any letter case, references no rule.
                        if (ruleId != null && !"none".equalsIgnoreCase(ruleId)) {
                            refIdList.add(ruleId);
                        }
                    }
                }
                content = query.getSelectPartExpressionText();
            }
            break;
        }
        case TEXT_BUSINESS_VIEW: {
            // Same pattern as the procedure view, but for the first TextQuery: data source, select
            // fields, parameter ids and transform rules, with the query text as content.
            BusinessViewBO viewBO = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchBusinessView(id);
            TextQuery query = null;
            if (viewBO != null) {
                HashMap<String, AbstractQuery> queryMap = viewBO.getQueries();
                for (String key : queryMap.keySet()) {
                    if (queryMap.get(key) instanceof TextQuery) {
                        query = (TextQuery) queryMap.get(key);
                        break;
                    }
                }
            }
            if (query != null) {
                refIdList.add(viewBO.getDataSourceID());
                List<AbstractFieldBO> textFieldList = query.getSelectFields();
                if (textFieldList != null) {
                    for (AbstractFieldBO textField : textFieldList) {
                        refIdList.add(textField.getId());
                    }
                }
                refIdList.addAll(query.getParameterIDList());
                List<BusinessViewOutputFieldBO> outFields = viewBO.getWorkspace().getOutputFieldList();
                if (outFields != null) {
                    for (BusinessViewOutputFieldBO outField : outFields) {
                        String ruleId = outField.getTransformRule();
                        if (ruleId != null && !"none".equalsIgnoreCase(ruleId)) {
                            refIdList.add(ruleId);
                        }
                    }
                }
                content = query.getExpressionText();
            }
            break;
        }
        case RAWSQL_BUSINESS_VIEW: {
            // Raw SQL views list no select fields. Only the data source, parameter ids and
            // transform rules are taken, and the SQL text is parsed through content.
            BusinessViewBO viewBO = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchBusinessView(id);
            RawSqlQuery query = null;
            if (viewBO != null) {
                HashMap<String, AbstractQuery> queryMap = viewBO.getQueries();
                for (String key : queryMap.keySet()) {
                    if (queryMap.get(key) instanceof RawSqlQuery) {
                        query = (RawSqlQuery) queryMap.get(key);
                        break;
                    }
                }

            }
            if (query != null) {
                refIdList.add(viewBO.getDataSourceID());
                refIdList.addAll(query.getParameterIDList());
                List<BusinessViewOutputFieldBO> outFields = viewBO.getWorkspace().getOutputFieldList();
                if (outFields != null) {
                    for (BusinessViewOutputFieldBO outField : outFields) {
                        String ruleId = outField.getTransformRule();
                        if (ruleId != null && !"none".equalsIgnoreCase(ruleId)) {
                            refIdList.add(ruleId);
                        }
                    }
                }
                content = query.getExpressionText();
            }
            break;
        }
        case BUSINESS_VIEW: {
            BusinessViewBO viewBO = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchBusinessView(id);
            if (viewBO != null) {
                refIdList.add(viewBO.getDataSourceID());
                content = "";
                HashMap<String, AbstractQuery> queryMap = viewBO.getQueries();
                for (String key : queryMap.keySet()) {
                    AbstractQuery query = queryMap.get(key);
                    // A non-SQL query adds only its expression text. An SQL query adds its select
                    // field ids, every table in its link graph, and its WHERE and HAVING text,
                    // each piece followed by a space.
                    if (!(query instanceof SQLQuery)) {
                        content += query.getExpression().getExpressionText() + " ";
                        continue;
                    }
                    SQLQuery sqlQuery = (SQLQuery) query;
                    List<AbstractFieldBO> sqlFieldList = sqlQuery.getSelectFields();
                    if (sqlFieldList != null) {
                        for (AbstractFieldBO sqlField : sqlFieldList) {
                            refIdList.add(sqlField.getId());
                        }
                    }
                    TableLinksGraphBO sqlGraph = sqlQuery.getGraph();
                    if (sqlGraph != null) {
                        refIdList.addAll(sqlGraph.getAllRelatedTableID());
                    }
                    content += sqlQuery.getWherePartExpressionText() + " " + sqlQuery.getHavingPartExpressionText() + " ";
                }
                // View-level calculated fields, parameters and output-field transform rules are
                // added once per view, outside the per-query loop.
                List<CalcFieldBO> sqlCalcFields = viewBO.getCalcFields();
                if (sqlCalcFields != null) {
                    for (CalcFieldBO sqlCalcField : sqlCalcFields) {
                        refIdList.add(sqlCalcField.getId());
                    }
                }
                refIdList.addAll(viewBO.getParameterIDList());
                List<BusinessViewOutputFieldBO> outFields = viewBO.getWorkspace().getOutputFieldList();
                if (outFields != null) {
                    for (BusinessViewOutputFieldBO outField : outFields) {
                        String ruleId = outField.getTransformRule();
                        if (ruleId != null && !"none".equalsIgnoreCase(ruleId)) {
                            refIdList.add(ruleId);
                        }
                    }
                }
            }
            break;
        }
        case SIMPLE_REPORT: {// 业务视图，宏资源
            SimpleReportBO simpleReportBO = null;
            try {
                // If the report cannot be built, the whole lookup yields null rather than a
                // partial result.
                simpleReportBO = new SimpleReportBO(id);
            } catch (BOFException ex) {
                return null;
            }
            if (simpleReportBO != null) {
                BusinessViewBO bizViewBO = simpleReportBO.getBusinessView();
                refIdList.add(bizViewBO.getId());
                // 包含宏资源
                if (ms != null) {
                    // The macro script bound to this report id is parsed by the macro service into
                    // resource ids. This step is skipped when no macro service is available.
                    String script = ms.getMacroContentByResourceId(id);
                    List<String> resouceIds = ms.getResourceIdsFromContent(script);
                    refIdList.addAll(resouceIds);
                }
            }
            break;
        }
        // 其他
        case TRANSFORMRULE: {// 数据源，内容
            TransformRule transformRule = mds.getTransformRule(id);
            if (transformRule != null) {
                refIdList.add(transformRule.getDataSource().getId());
                content = transformRule.getRuleValue();
            }
            break;
        }
        case TASK: {// 内容，数据源id，表id，报表id
            TaskBO taskBean = TaskFactory.load(id);
            if (taskBean != null) {
                // Each task kind contributes differently: a self-defined task gives its template
                // script as content, a fill-data task gives its data source and table ids, and an
                // export task gives its report id. Any other kind adds nothing.
                if (taskBean.getType() == TaskType.SELFDEFINE) {
                    SelfDefineTaskBO selfDefineTaskBean = (SelfDefineTaskBO) taskBean;
                    content = selfDefineTaskBean.getTemplateScript();
                } else if (taskBean.getType() == TaskType.FILLDATA) {
                    FillDataTaskBO fillDataTaskBean = (FillDataTaskBO) taskBean;
                    refIdList.add(fillDataTaskBean.getDatasrcid());
                    refIdList.add(fillDataTaskBean.getTableid());
                } else if (taskBean.getType() == TaskType.EXPORTREPORT) {
                    ExportReportTaskBO exportReportTaskBean = (ExportReportTaskBO) taskBean;
                    refIdList.add(exportReportTaskBean.getReportId());
                }
            }
            break;
        }
        case SCHEDULE: {
            ScheduleBO scheduleBean = ScheduleFactory.load(id);
            if (scheduleBean != null) {
                // A schedule depends on each of its tasks; each entry is cast to TaskBO to read
                // its id.
                for (ITask task : scheduleBean.getAlltask()) { // 关联任务
                    TaskBO taskBO = (TaskBO) task;
                    refIdList.add(taskBO.getId());
                }
            }
            break;
        }
        }
        // Ids found in content are appended after the structural ids, so the list keeps structural
        // references first.
        if (content != null) {
            refIdList.addAll(getIdsFromText(content));
        }
        return new RefResource(refIdList, affIdList, content, path);
    }

    /**
     * Asks the expression service to parse the text into nodes. A node with an id contributes that
     * id, and an unresolved FUNCTION node contributes "func_" plus its trimmed name, so a node
     * named " SUM " gives "func_SUM". The regex scan runs only when parsing throws BOFException; a
     * null node list yields an empty result.
     */
    private List<String> getIdsFromText(String text) {
        List<String> result = new ArrayList<String>();
        if (text != null) {
            try {
                ArrayList<NodeData> datas = ExpressionService.getInstance().getExprNodeSequence(
                        text);
                if (datas != null) {
                    for (NodeData data : datas) {
                        if (data.getId() != null) {
                            result.add(data.getId());
                        } else {
                            String dataName = data.getName();
                            if (dataName != null && "FUNCTION".equals(data.getType())) {
                                result.add("func_" + dataName.trim());
                            }
                        }
                    }
                }
            } catch (BOFException ex) {
                // 内容中的id的格式为：^T_XXXXXXXXXX^，其中XXXXXXXXXX为资源id
                Matcher matcher = Pattern.compile("\\^[TCPSA]_([\\S^]+?)\\^").matcher(text);
                while (matcher.find()) {
                    result.add(matcher.group(1));
                }
                // 函数的正则表达式：^F_([\\S]+?)\\s*\\(
                matcher = Pattern.compile("\\^F_([\\S]+?)\\s*\\(").matcher(text);
                while (matcher.find()) {
                    result.add("func_" + matcher.group(1));
                }
            }
        }
        return result;
    }

    /**
     * 获取数据源下包括schema，临时表空间在内的所有需要检查的模式id
     */
    private List<String> getSchemaIdList(String dsId) {
        // Collects the SCHEMA children of the data source node plus every child of its first
        // TEMPTABLEWORKSPACE child. The HashSet drops duplicates, so the order of the returned
        // list is unspecified.
        ICatalogTreeModule ctm = GaltaNorModule.getInstance().getCatalogTreeModule();
        List<? extends ICatalogElement> dsChilds = ctm.getChildElements(dsId);
        String tempTableSpaceNodeId = null;
        HashSet<String> schemaIdSet = new HashSet<String>();
        if (dsChilds != null) {
            for (ICatalogElement el : dsChilds) {
                if ("SCHEMA".equals(el.getType())) {
                    schemaIdSet.add(el.getId());
                } else if (tempTableSpaceNodeId == null
                        && "TEMPTABLEWORKSPACE".equals(el.getType())) {
                    tempTableSpaceNodeId = el.getId();
                }
            }
        }
        if (tempTableSpaceNodeId != null) {
            List<? extends ICatalogElement> tempChilds = ctm.getChildElements(tempTableSpaceNodeId);
            if (tempChilds != null) {
                for (ICatalogElement el : tempChilds) {
                    schemaIdSet.add(el.getId());
                }
            }
        }
        return new ArrayList<String>(schemaIdSet);
    }

    private String buildSchemaId(DataSource ds, String schemaName, String resId) {
        // Null data source or resource id gives null, and the callers then add nothing.
        if (ds == null || resId == null) {
            return null;
        }
        if (schemaName == null) {
            // A missing schema name becomes the literal text "null", so an id is still produced.
            schemaName = "null";
        }
        String dsName = ds.getName();
        // For data source "ds1", schema "HR" and a resource id containing ".TEMP.ds1.", the result
        // is "SCHEMA.TEMP.ds1.HR"; without that marker it is "SCHEMA.ds1.HR".
        boolean isTemp = (resId.indexOf(".TEMP." + dsName + ".") != -1);
        return (isTemp ? "SCHEMA.TEMP." : "SCHEMA.") + dsName + "." + schemaName;
    }

    private List<String> getTargetReportIds(String text, boolean isUrl) {
        // Always returns a list, never null; null text or text empty after comment removal yields
        // an empty one.
        List<String> result = new ArrayList<String>();
        text = removeCommentText(text);
        if (text == null)
            return result;
        // 支持的格式: context.openURL('http://host:port/fresh/xxxxxxx&id=yyyyyyyyyy');
        // context.openReport('yyyyyyyyyy');
        String regex = null;
        Matcher matcher = null;
        if (isUrl) { // 处理url
            // 从url中取出 id=xxxxxxxx
            matcher = Pattern.compile("id=([\"'])?(\\S+?)[\"'&]", Pattern.CASE_INSENSITIVE).matcher(
                    text + "'");
            if (matcher.find()) {
                result.add(matcher.group(2));
            }
        } else { // 处理普通的文本，尝试取出ID吧，取出来的就认为是reportID, url取出来的就认为是报表地址
            // Whitespace is collapsed to single spaces so the call pattern and the assignment
            // lookup below see calls spread over several lines as one line.
            text = text.replaceAll("\\s+", " ");
            // Group 1 is URL or Report (optionally WithExtraFields or InNewWindow), and group 3 is
            // the first argument up to a space, comma or closing parenthesis. In
            // "context.openReport('R1');" group 3 is "'R1'".
            regex = "context\\.open(URL|Report(WithExtraFields|InNewWindow|))\\s*\\(\\s*([\\S]+?)[\\s,)]";
            matcher = Pattern.compile(regex).matcher(text);
            while (matcher.find()) {
                isUrl = "URL".equals(matcher.group(1)); // 这里的标志位根据openURL还是openReport改变了
                String firstParam = matcher.group(3);
                // A quoted literal is used directly, so "'R1'" gives R1.
                Matcher matcher2 = Pattern.compile("^[\"'](.+)[\"']$").matcher(firstParam);
                String value = null;
                if (matcher2.find()) {
                    value = matcher2.group(1);
                } else {
                    matcher2 = Pattern.compile(
                            "\\s+" + Pattern.quote(firstParam) + "\\s*=\\s*[\"'](\\S+)[\"']").matcher(text);
                    if (matcher2.find()) {
                        value = matcher2.group(1);
                    }
                }
                if (value != null) {
                    // URL calls have their value searched for id=, so the example above yields R2.
                    // Report calls use the value itself as the report id.
                    if (isUrl) {
                        // 这里取出ID来
                        matcher2 = Pattern.compile("id=([\"'])?(\\S+?)[\"'&]",
                                Pattern.CASE_INSENSITIVE).matcher(value + "'");
                        if (matcher2.find()) {
                            result.add(matcher2.group(2));
                        }
                    } else {
                        result.add(value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取没有注释的文本内容，包括//和/**\/两种注释
     * 
     * @param text
     *            含有注释的文本内容
     * @return 没注释的文本内容
     */
    private static String removeCommentText(String text) {
        if (text != null) {
            text = text.replaceAll("(?<!:)//.*", "");
            // DOTALL lets block comments span lines, and the lazy match ends each one at its first
            // closing marker.
            Pattern p = Pattern.compile("/[*].*?[*]/", Pattern.DOTALL);
            Matcher m = p.matcher(text);
            text = m.replaceAll("");

        }
        return text;
    }
}
