/*
 * Serves a client that edits business views, which are query definitions over a data source whose
 * working copies live in session state. createBusinessView and openBusinessView store a
 * BusinessViewBO in the session under a fresh UUID and return that client id. Most other methods
 * take the client id, resolve the BO through getBusinessViewBOByClientId and change its queries,
 * select fields, output and calc fields, parameters, warnings, layout or Excel template. saveAs
 * and overwrite persist the working copy to the catalog tree and add an operation log entry, and
 * closeBusinessView drops it from the session and from the shared view pool, so a create or open
 * call must come first and close last. The remaining methods build catalog-tree lists for the
 * editor, map tree nodes to their data source and check SQL text.
 */
package com.galtanor.client.businessview;

import bof.BOFException;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.PurviewType;
import bof.catalogtree.ResourceStatus;
import bof.framework.IModule;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.client.businesstheme.BusinessThemeService;
import com.galtanor.client.expression.ExpressionService;
import com.galtanor.client.parameter.ParamService;
import com.galtanor.config.ConfigService;
import com.galtanor.config.ResAuditBO;
import com.galtanor.expression.Expression;
import com.galtanor.expression.IExpressionItem;
import com.galtanor.expression.SubQueryItem;
import com.galtanor.format.sql.SqlText;
import com.galtanor.metadata.AbstractFieldBO;
import com.galtanor.metadata.AbstractQuery;
import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.metadata.BusinessViewCalcFieldBO;
import com.galtanor.metadata.BusinessViewOutputFieldBO;
import com.galtanor.metadata.OutputParameter;
import com.galtanor.metadata.ProcedureQuery;
import com.galtanor.metadata.RawSqlQuery;
import com.galtanor.metadata.SQLQuery;
import com.galtanor.metadata.TextQuery;
import com.galtanor.metadata.WarningBO;
import com.galtanor.repository.BasicProcedureParam;
import com.galtanor.repository.BusinessAttribute;
import com.galtanor.repository.BusinessObject;
import com.galtanor.repository.BusinessTheme;
import com.galtanor.repository.BusinessView;
import com.galtanor.repository.ExcelTemplate;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.IField;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.TransformRule;
import com.galtanor.sdk.simplereport.NameValuePair;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.AggregateMethod;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.ComponentType;
import com.galtanor.util.FunctionType;
import com.galtanor.util.OperationType;
import com.galtanor.util.ParamExprType;
import com.galtanor.util.QueryRelationType;
import com.galtanor.util.ResAuditStatus;
import com.galtanor.util.ResAuditType;
import com.galtanor.util.SysParams;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 该类实现了建立业务视图功能
 *
 */
public class BusinessViewService implements IModule {

    /**
     * Created lazily in getInstance and then shared by every caller; the service keeps no other
     * state, because each view being edited lives in the session under its client id.
     */
    private static BusinessViewService instance;


    public void activate() {

    }

    protected BusinessViewService() {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the
     * constructor is protected, so callers outside the package and subclasses go through here.
     */
    public static BusinessViewService getInstance() {
        if (instance == null) {
            instance = new BusinessViewService();
        }
        return instance;
    }

    /**
     * Starts a new, unsaved view by registering a BO in session state under a fresh UUID; that
     * UUID is the client id every later call must pass. Returns {clientId, query, statusName}. For
     * a text query, slot 1 is an empty string and no query is created yet (createTextQuery or
     * createRawSqlQuery adds one later); otherwise a main SQL query is created at once.
     */
    public Object[] createBusinessView(String dsId, boolean isTextQuery) {
        BusinessViewBO bo = new BusinessViewBO();
        bo.setDataSourceID(dsId);
        String businessViewClientId = UUIDGenerator.generate();
        GaltaNorModule.getInstance().getStateModule().setSessionAttribute(businessViewClientId, bo);

        // 增加资源审核状态,并将其置为NULL
        ResourceStatus resStatus = ResourceStatus.NULL;
        // The audit status starts as NULL and becomes BLANK only when the resources-audit config
        // value is exactly the string "true"; any other value, including null or "TRUE", keeps
        // NULL.
        String value = ConfigService.getInstance().getConfigValue(SysParams.RESOURCES_AUDIT);
        if ("true".equals(value)) {
            resStatus = ResourceStatus.BLANK;
        }
        if (isTextQuery) {
            return new Object[]{businessViewClientId, "", resStatus.name()};
        } else {
            // createSQLQuery looks the BO up again by client id, so the session attribute must
            // already be set above when this runs.
            AbstractQuery query = createSQLQuery(businessViewClientId, QueryRelationType.MAIN);
            return new Object[]{businessViewClientId, query, resStatus.name()};
        }
    }

    /**
     * Adds a new SQL query to the view held under the client id and tags it with the given
     * relation, e.g. MAIN for the first query that createBusinessView creates.
     */
    public AbstractQuery createSQLQuery(String businessViewClientId, QueryRelationType relation) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        SQLQuery query = bo.createSQLQuery();
        query.setQueryRelation(relation);
        return query;
    }

    public String createTextQuery(String businessViewClientId, String sql) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        TextQuery query = bo.createTextQuery(sql);
        return query.getId();
    }

    public String createRawSqlQuery(String businessViewClientId, String sql) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        RawSqlQuery query = bo.createRawSqlQuery(sql);
        return query.getId();
    }

    public ProcedureQuery createProcedureQuery(String businessViewClientId, String procId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        ProcedureQuery query = bo.createProcedureQuery(procId);
        return query;
    }

    /**
     * Returns the whole view expression as preview text; getFormatedSqlString uses the expression
     * text instead and passes it through the SQL formatter.
     */
    public String getSqlString(String businessViewClientId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        String ret = bo.getExpression().getPreviewText();
        return ret;
    }

    /**
     * Reads the first query in the view's query map and casts it, so the view must be a text-query
     * view whose first query is a TextQuery; an empty map raises NoSuchElementException and any
     * other query type raises ClassCastException.
     */
    public String getTextQueryValue(String businessViewClientId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        TextQuery query = (TextQuery) bo.getQueries().values().iterator().next();
        return query.getExpressionText();
    }

    /**
     * Same lookup as getTextQueryValue, but the first query in the map must be a RawSqlQuery.
     */
    public String getRawSqlQueryValue(String businessViewClientId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        RawSqlQuery query = (RawSqlQuery) bo.getQueries().values().iterator().next();
        return query.getExpressionText();
    }

    /**
     * Before the text is stored, a trailing run of characters from the regex class is cut off at
     * the end of the value, e.g. "select 1\r\n\n" becomes "select 1"; line breaks inside the text
     * stay. A null value fails in the matcher with NullPointerException.
     */
    public void setTextQueryValue(String businessViewClientId, String value) {
        // 去掉无用的末尾换行符
        Pattern pattern = Pattern.compile("([\n|\r]+)$");
        Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            value = value.substring(0, matcher.start());
        }
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        bo.setTextQueryValue(value);
    }

    /**
     * Trims the value the same way as setTextQueryValue, then stores it as the raw SQL text of the
     * view.
     */
    public void setRawSqlQueryValue(String businessViewClientId, String value) {
        // 去掉无用的末尾换行符
        Pattern pattern = Pattern.compile("([\n|\r]+)$");
        Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            value = value.substring(0, matcher.start());
        }
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        bo.setRawSqlQueryValue(value);
    }

    public String getBOIdByClientId(String businessViewClientId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.getId();
    }

    public void deleteQuery(String businessViewClientId, String queryId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        bo.deleteQuery(queryId);
    }

    public AbstractQuery getQuery(String businessViewClientId, String queryId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.getQueryById(queryId);
    }

    /**
     * Only SQL queries carry a relation here; getSQLQueryById raises TYPE_ERROR for any other
     * query type.
     */
    public void setQueryRelation(String businessViewClientId, String qid, QueryRelationType relation) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        getSQLQueryById(bo, qid).setQueryRelation(relation);
    }

    /**
     * Dispatches on the query type because SQL queries and procedure queries each build their own
     * select field. A null result from either is reported as
     * BUSINESSVIEW_RUNTIME_CREATE_FIELD_ERROR; any other query type, or no query, gives
     * TYPE_ERROR.
     */
    public IField createSelectField(String businessViewClientId, String queryID, String fieldId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        AbstractQuery querytmp = bo.getQueryById(queryID);
        if (querytmp instanceof SQLQuery) {
            IField field = ((SQLQuery) querytmp).createSelectField(fieldId);
            if (field == null) {
                throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_RUNTIME_CREATE_FIELD_ERROR);
            }
            return field;
        } else if (querytmp instanceof ProcedureQuery) {
            IField field = ((ProcedureQuery) querytmp).createSelectField(fieldId);
            if (field == null) {
                throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_RUNTIME_CREATE_FIELD_ERROR);
            }
            return field;
        } else {
            throw new BOFException(GaltaNorErrorCode.TYPE_ERROR);
        }
    }

    public void removeSelectField(String businessViewClientId, String queryID, String fieldId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        SQLQuery query = getSQLQueryById(bo, queryID);
        query.removeSelectField(fieldId);
    }

    /**
     * Replaces the select list with fieldIdList, keeping its order. Fields that were already
     * selected are reused as the same objects, so their settings survive; new ids get fresh
     * fields. E.g. old [a, b] and new [b, c]: b keeps its alias and aggregation, c is created and
     * a is dropped.
     */
    public void updateSelectFields(String businessViewClientId, String queryID,
            List<String> fieldIdList) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        SQLQuery query = getSQLQueryById(bo, queryID);
        // The old fields are copied before removeAllSelectField clears the query, because without
        // this snapshot the fields to reuse would be gone. The old ids are kept in a parallel list
        // so that indexOf finds the matching field object.
        List<AbstractFieldBO> oldSelectFields = new ArrayList<AbstractFieldBO>();
        oldSelectFields.addAll(query.getSelectFields());
        List<String> oldSelectFieldIdList = new ArrayList<String>();
        for (AbstractFieldBO oldField : oldSelectFields) {
            oldSelectFieldIdList.add(oldField.getId());
        }

        query.removeAllSelectField();
        for (String newFieldId : fieldIdList) {
            if (oldSelectFieldIdList.contains(newFieldId)) { // 如果是原来的字段，复用该字段，保留原信息
                query.addSelectField(oldSelectFields.get(oldSelectFieldIdList.indexOf(newFieldId)));
            } else {
                //如果是新字段，创建字段模型
                query.createSelectField(newFieldId);
            }
        }
    }
    /**
     * Procedure-query version of updateSelectFields with the same reuse rule. The query is cast
     * directly, so an id that names another query type raises ClassCastException.
     */
    public void updateProcSelectFields(String businessViewClientId, String queryID,
            List<String> fieldIdList) {
        // The returned BO is not kept; this call raises BUSINESSVIEW_CLIENT_ERROR before anything
        // else runs if the client id has no view in the session.
        getBusinessViewBOByClientId(businessViewClientId);
        ProcedureQuery query = (ProcedureQuery) getQuery(businessViewClientId, queryID);
        List<AbstractFieldBO> oldSelectFields = new ArrayList<AbstractFieldBO>();
        oldSelectFields.addAll(query.getSelectFields());
        List<String> oldSelectFieldIdList = new ArrayList<String>();
        for (AbstractFieldBO oldField : oldSelectFields) {
            oldSelectFieldIdList.add(oldField.getId());
        }

        query.removeAllSelectField();
        for (String newFieldId : fieldIdList) {
            if (oldSelectFieldIdList.contains(newFieldId)) { // 如果是原来的字段，复用该字段，保留原信息
                query.addSelectField(oldSelectFields.get(oldSelectFieldIdList.indexOf(newFieldId)));
            } else {
                //如果是新字段，创建字段模型
                query.createSelectField(newFieldId);
            }
        }
    }

    /**
     * Narrows a query id to SQLQuery; anything that is not an SQLQuery, including null, fails the
     * instanceof test and is reported as TYPE_ERROR.
     */
    private SQLQuery getSQLQueryById(BusinessViewBO bo, String queryID) {
        AbstractQuery querytmp = bo.getQueryById(queryID);
        SQLQuery query = null;
        if (querytmp instanceof SQLQuery) {
            query = (SQLQuery) querytmp;
        } else {
            throw new BOFException(GaltaNorErrorCode.TYPE_ERROR);
        }
        return query;
    }

    /**
     * Returns null when the view has no Excel template or the template has no definition;
     * otherwise the stored bytes are decoded with the platform default charset, matching the
     * getBytes() call in setExcelDefine.
     */
    public String getExcel(String businessViewClientId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        ExcelTemplate et = bo.getExcel();
        if (et == null) {
            return null;
        }
        if (et.getExcelDefine() == null) {
            return null;
        }
        return new String(et.getExcelDefine());
    }

    /**
     * 检测是否有Excel模版
     * @param businessViewClientId string
     * @return boolean
     */
    public boolean hasExcelTemplate(String businessViewClientId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.getExcelTemplate() != null;
    }

    /**
     * 删除Excel模版
     * @param businessViewClientId string
     * @return boolean
     */
    public boolean delExcelTemplate(String businessViewClientId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.delExcelTemplate();
    }

    /**
     * Each client-id method resolves its view here. The view is read from session state under the
     * client id, and BUSINESSVIEW_CLIENT_ERROR is raised if nothing is stored there, e.g. the id
     * never came from createBusinessView or openBusinessView, or the view was already closed.
     */
    public BusinessViewBO getBusinessViewBOByClientId(String businessViewClientId) {
        BusinessViewBO bo = (BusinessViewBO) GaltaNorModule.getInstance().getStateModule()
                .getSessionAttribute(businessViewClientId);
        if (bo == null) {
            throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_CLIENT_ERROR);
        }
        return bo;
    }

    /**
     * Builds a BO directly from the stored view id instead of from session state; overwrite uses
     * it to check that the target may be replaced.
     */
    public BusinessViewBO getBusinessViewBOById(String businessViewId) {
        BusinessViewBO bo = new BusinessViewBO(businessViewId);
        if (bo == null) {
            throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_VIEW_DELETED);
        }
        return bo;
    }

    /**
     * The template must already exist, or BUSINESSVIEW_EXCEL_TEMPLATE_NOT_FOUND is raised; the XML
     * is encoded with the platform default charset and stored against the existing template
     * object.
     */
    public void setExcelDefine(String businessViewClientId, String xmlDefine) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        ExcelTemplate et = bo.getExcel();
        if (et == null) {
            throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_EXCEL_TEMPLATE_NOT_FOUND);

        }
        bo.setExcelTemplateDefine(et.getExcelTemplate(), xmlDefine.getBytes());
    }

    /**
     * Copies the output fields into a new list of the IField interface type; a null field list
     * from the BO gives an empty list.
     */
    public List<IField> getOutputFieldList(String businessViewClientId){
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        List<BusinessViewOutputFieldBO> bvOutputFieldList = bo.getOutputFieldList();

        List<IField> ret = new ArrayList<IField>();
        if (bvOutputFieldList != null) {
            for (BusinessViewOutputFieldBO outputField : bvOutputFieldList) {
                ret.add(outputField);
            }
        }
        return ret;
    }

    /**
     * Sets one JavaBean property from a string by finding its setter through PropertyDescriptor.
     * An enum property takes the constant name. A primitive boolean property is true only for
     * "true" in any case and false for anything else. Every other type gets the raw string, so a
     * property of another type such as int fails in invoke. All reflection failures, including an
     * unknown property name or enum constant, are rethrown as BUSINESSVIEW_SET_PROP_ERROR with the
     * property name as detail.
     */
    private void invokeObjSetProperty(Object obj, String propertyName, String propertyValue) {
        try {
            PropertyDescriptor p = new PropertyDescriptor(
                    propertyName, obj.getClass());
            @SuppressWarnings("rawtypes")
            Class clz = p.getPropertyType();
            if (clz.isEnum()) {
                p.getWriteMethod().invoke(obj, Enum.valueOf(clz, propertyValue));
            } else if (clz.equals(boolean.class)) {
                p.getWriteMethod().invoke(obj, Boolean.parseBoolean(propertyValue));
            } else {
                p.getWriteMethod().invoke(obj, propertyValue);
            }
        } catch (IntrospectionException e) {
            throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_SET_PROP_ERROR, e)
                    .setDetail(propertyName);
        } catch (IllegalArgumentException e) {
            throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_SET_PROP_ERROR, e)
                    .setDetail(propertyName);
        } catch (IllegalAccessException e) {
            throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_SET_PROP_ERROR, e)
                    .setDetail(propertyName);
        } catch (InvocationTargetException e) {
            throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_SET_PROP_ERROR, e)
                    .setDetail(propertyName);
        }
    }

    /**
     * The target is an output field from the view's workspace; invokeObjSetProperty converts the
     * value string.
     */
    public void setOutputFieldInfo(String businessViewClientId, String fieldId,
            String propertyName, String propertyValue) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        BusinessViewOutputFieldBO tmp = bo.getWorkspace().getOutputFieldByID(fieldId);
        invokeObjSetProperty(tmp, propertyName, propertyValue);
    }

    /**
     * Encodes each workspace output field as "id@@##METHOD", e.g. a field f1 aggregated with COUNT
     * gives "f1@@##COUNT"; setOutputFieldAggregateInfo parses the same format.
     */
    public ArrayList<String> getOutputFieldAggregateInfo(String bvClientId) {
        ArrayList<String> result = new ArrayList<String>();
        BusinessViewBO bo = getBusinessViewBOByClientId(bvClientId);
        List<BusinessViewOutputFieldBO> bvOutputFieldList = bo.getWorkspace().getOutputFieldList();
        for (int i = 0; i < bvOutputFieldList.size(); i++) {
            result.add(bvOutputFieldList.get(i).getId()+"@@##"+bvOutputFieldList.get(i).getAggregateMethod().name());
        }
        return result;
    }

    /**
     * Parses entries in the format written by getOutputFieldAggregateInfo. Entries with fewer than
     * two parts are skipped, and so are ids that match no output field. An unknown method name
     * makes AggregateMethod.valueOf throw IllegalArgumentException, and the earlier entries stay
     * applied.
     */
    public void setOutputFieldAggregateInfo(String bvClientId,
            ArrayList<String> info) {
        BusinessViewBO bo = getBusinessViewBOByClientId(bvClientId);
        for (int i = 0; i < info.size(); i++) {
            String s = info.get(i);
            // split takes a regex, but "@@##" has no special characters, so it splits literally,
            // e.g. "f1@@##COUNT" gives ["f1", "COUNT"].
            String[] item = s.split("@@##");
            if (item.length>=2) {
                BusinessViewOutputFieldBO bvOutputFieldBO = bo.getWorkspace().getOutputFieldByID(item[0]);
                if (bvOutputFieldBO != null) {
                    bvOutputFieldBO.setAggregateMethod(AggregateMethod.valueOf(item[1]));
                }
            }
        }
    }

    /**
     * Uses the same reflective setter as setOutputFieldInfo, applied to a user-defined calc field.
     */
    public void setCalcFieldInfo(String businessViewClientId, String fieldId,
            String propertyName, String propertyValue) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        BusinessViewCalcFieldBO tmp = bo.getBusinessViewCalcField(fieldId);
        invokeObjSetProperty(tmp, propertyName, propertyValue);
    }

    /**
     * Sets a property on a query of any type through reflection, so the property must exist on the
     * query's concrete class.
     */
    public void setQueryInfo(String businessViewClientId, String queryId, String propertyName,
            String propertyValue) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        AbstractQuery tmp = bo.getQueryById(queryId);
        invokeObjSetProperty(tmp, propertyName, propertyValue);
    }

    public BusinessViewOutputFieldBO getOutputFieldByID(String businessViewClientId, String fieldId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        BusinessViewOutputFieldBO rtn = bo.getWorkspace().getOutputFieldByID(fieldId);
        return rtn;
    }

    /**
     * Works only for SQL queries; other types raise TYPE_ERROR.
     */
    public List<AbstractFieldBO> getSelectedFieldsOfQuery(String businessViewClientId,
            String queryID) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        SQLQuery query = getSQLQueryById(bo, queryID);
        return query.getSelectFields();
    }

    /**
     * Builds the client model from three node sequences: the select list text, then WHERE, then
     * HAVING. Each helper resolves the BO and the query again, so all three raise the same errors
     * for a bad id.
     */
    public SQLQueryModel getExpressions(String businessViewClientId, String queryID) {
        ExpressionService es = ExpressionService.getInstance();
        return new SQLQueryModel(es.getExprNodeSequence(getSelectExpression(businessViewClientId, queryID)),
                es.getExprNodeSequence(getWhereExpression(businessViewClientId, queryID)),
                es.getExprNodeSequence(getHavingExpression(businessViewClientId, queryID)));
    }

    /**
     * Joins the selected fields into a fresh Expression only to read their combined text; an empty
     * select list gives the text of an empty expression.
     */
    public String getSelectExpression(String businessViewClientId, String queryID) {
        List<AbstractFieldBO> fields = getSelectedFieldsOfQuery(businessViewClientId, queryID);
        Expression expression = new Expression("");
        for (AbstractFieldBO field : fields) {
            expression.addExpressionItem(field);
        }
        return expression.getExpressionText();
    }

    public String getWhereExpression(String businessViewClientId, String queryID) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        SQLQuery query = getSQLQueryById(bo, queryID);
        return query.getWherePartExpressionText();
    }

    /**
     * The WHERE and HAVING getters and setters accept only SQL queries, through getSQLQueryById.
     */
    public void setWhereExpression(String businessViewClientId, String queryID, String expText) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        SQLQuery query = getSQLQueryById(bo, queryID);
        query.setWherePartExpressionText(expText);
    }

    public String getHavingExpression(String businessViewClientId, String queryID) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        SQLQuery query = getSQLQueryById(bo, queryID);
        return query.getHavingPartExpressionText();
    }

    public void setHavingExpression(String businessViewClientId, String queryID, String expText) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        SQLQuery query = getSQLQueryById(bo, queryID);
        query.setHavingPartExpressionText(expText);
    }

    /**
     * Persists the session view as a new catalog element under parentId. The parent must exist and
     * the user must have WRITE purview on it before anything is saved. After saving, a create
     * entry is logged, with its label text and operation type chosen by the view's query type;
     * other query types are saved without a log entry.
     */
    public String saveAs(String businessViewClientId, String parentId, String name, String alias,
            String desc) {
        ICatalogElement catalog = GaltaNorModule.getInstance().getCatalogTreeModule()
                .getCatalogElementById(parentId);
        if (catalog == null) {
            throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
        }
        GaltaNorModule.getInstance().getCatalogTreeModule().assertAccessible(catalog.getId(),
                PurviewType.WRITE);

        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        bo.saveAs(parentId, name, alias, desc);
        String logDetail = "";
        // 插入日志
        switch (bo.getQueryType()) {
            case BUSINESS_VIEW:
                logDetail = "{可视化查询名称:" + bo.getAlias()
                        + ";可视化查询ID:" + bo.getId() + ";路径:"
                        + GaltaNorModule.getInstance().getCatalogTreeModule()
                                .getCatalogElementFullPath(bo.getId()) + "}";
                OperationLog.getInstance().addOperationLog(
                        OperationType.BUSINESS_VIEW_CREATE, logDetail);
                break;
            case TEXT_BUSINESS_VIEW:
                logDetail = "{SQL查询名称:" + bo.getAlias()
                        + ";SQL查询ID:" + bo.getId() + ";路径:"
                        + GaltaNorModule.getInstance().getCatalogTreeModule()
                                .getCatalogElementFullPath(bo.getId()) + "}";
                OperationLog.getInstance().addOperationLog(
                        OperationType.TEXT_BUSINESS_VIEW_CREATE, logDetail);
                break;
            case RAWSQL_BUSINESS_VIEW:
                logDetail = "{原生SQL查询名称:" + bo.getAlias()
                        + ";原生SQL查询ID:" + bo.getId() + ";路径:"
                        + GaltaNorModule.getInstance().getCatalogTreeModule()
                                .getCatalogElementFullPath(bo.getId()) + "}";
                OperationLog.getInstance().addOperationLog(
                        OperationType.RAWSQL_BUSINESS_VIEW_CREATE, logDetail);
                break;
            case PROC_BUSINESS_VIEW:
                logDetail = "{存储过程查询名称:" + bo.getAlias()
                        + ";存储过程查询ID:" + bo.getId() + ";路径:"
                        + GaltaNorModule.getInstance().getCatalogTreeModule()
                                .getCatalogElementFullPath(bo.getId()) + "}";
                OperationLog.getInstance().addOperationLog(
                        OperationType.PROC_BUSINESS_VIEW_CREATE, logDetail);

                break;
            default:
                break;
        }
        return bo.getId();
    }

    /**
     * Writes the session view over a stored one. A null targetId means the view's own id; any
     * other target must first pass assertDeletable. A null desc keeps the current description. The
     * catalog element is then given the view alias and the description, and an update entry is
     * logged by query type.
     */
    public String overwrite(String businessViewClientId, String targetId, String desc) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);

        if (null == targetId) {
            targetId = bo.getId();
        } else {
            BusinessViewBO targetBO = getBusinessViewBOById(targetId);
            targetBO.assertDeletable();
        }

        if (null == desc) {
            desc = bo.getDesc();
        }
        // The description is set on the BO before overwrite, so the stored view and the catalog
        // element get the same text.
        bo.setDesc(desc);
        bo.overwrite(targetId);
        GaltaNorModule.getInstance().getCatalogTreeModule().updateCatalogElement(targetId,
                bo.getAlias(), desc);
        String logDetail = "";
        // 插入日志
        switch (bo.getQueryType()) {
            case BUSINESS_VIEW:
                logDetail = "{可视化查询名称:" + bo.getAlias()
                        + ";可视化查询ID:" + bo.getId() + ";路径:"
                        + GaltaNorModule.getInstance().getCatalogTreeModule()
                                .getCatalogElementFullPath(bo.getId()) + "}";
                OperationLog.getInstance().addOperationLog(
                        OperationType.BUSINESS_VIEW_UPDATE, logDetail);
                break;
            case TEXT_BUSINESS_VIEW:
                logDetail = "{SQL查询名称:" + bo.getAlias()
                        + ";SQL查询ID:" + bo.getId() + ";路径:"
                        + GaltaNorModule.getInstance().getCatalogTreeModule()
                                .getCatalogElementFullPath(bo.getId()) + "}";
                OperationLog.getInstance().addOperationLog(
                        OperationType.TEXT_BUSINESS_VIEW_UPDATE, logDetail);
                break;
            case RAWSQL_BUSINESS_VIEW:
                logDetail = "{原生SQL查询名称:" + bo.getAlias()
                        + ";原生SQL查询ID:" + bo.getId() + ";路径:"
                        + GaltaNorModule.getInstance().getCatalogTreeModule()
                                .getCatalogElementFullPath(bo.getId()) + "}";
                OperationLog.getInstance().addOperationLog(
                        OperationType.RAWSQL_BUSINESS_VIEW_UPDATE, logDetail);
                break;
            case PROC_BUSINESS_VIEW:
                logDetail = "{存储过程查询名称:" + bo.getAlias()
                        + ";存储过程查询ID:" + bo.getId() + ";路径:"
                        + GaltaNorModule.getInstance().getCatalogTreeModule()
                                .getCatalogElementFullPath(bo.getId()) + "}";
                OperationLog.getInstance().addOperationLog(
                        OperationType.PROC_BUSINESS_VIEW_UPDATE, logDetail);
                break;
            default:
                break;
        }

        return bo.getId();
    }

    /**
     * Removes the catalog element for the view held under the client id; the session entry stays
     * until closeBusinessView.
     */
    public void delete(String businessViewClientId, String ceshi) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        GaltaNorModule.getInstance().getCatalogTreeModule().deleteCatalogElement(bo.getId());
    }

    /**
     * Deletes by stored view id, so no open session view is needed.
     */
    public void delete(String vid) {
        GaltaNorModule.getInstance().getCatalogTreeModule().deleteCatalogElement(vid);
    }

    /**
     * Casts the query directly, so an id for another query type raises ClassCastException here
     * instead of the TYPE_ERROR that other SQL-only methods raise.
     */
    public List refreshRelationGraph(String businessViewClientId, String queryID) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        SQLQuery query = (SQLQuery) bo.getQueryById(queryID);
        List list = query.refreshRelationGraph();
        return list;
    }

    /**
     * 打开业务视图，并记录操作日志
     * @param businessViewId String
     * @return Object[] object[0]业务视图客户端ID
     */
    public Object[] openBusinessView(String businessViewId) {
        // The status comes from the catalog tree node and is read before the BO is loaded; it is
        // returned in slot 3 by enum name.
        ResourceStatus resStatus = GaltaNorModule.getInstance().getCatalogTreeModule()
                .getResourceTreeNodeStatus(businessViewId);
        // Each open builds a new BO under a new UUID, so opening the same view twice gives two
        // separate session copies, each with its own client id.
        BusinessViewBO bo = new BusinessViewBO(businessViewId);
        String businessViewClientId = UUIDGenerator.generate();
        GaltaNorModule.getInstance().getStateModule()
                .setSessionAttribute(businessViewClientId, bo);
        String dsid = bo.getDataSourceID();
        Map<String, AbstractQuery> queries = bo.getQueries();
        String logDetail = "";
        switch (bo.getQueryType()) {
            case BUSINESS_VIEW:
                logDetail = "{可视化查询名称:" + bo.getAlias()
                        + ";可视化查询ID:" + bo.getId() + ";路径:"
                        + GaltaNorModule.getInstance().getCatalogTreeModule()
                                .getCatalogElementFullPath(bo.getId()) + "}";
                OperationLog.getInstance().addOperationLog(
                        OperationType.BUSINESS_VIEW_SEARCH, logDetail);
                break;
            case TEXT_BUSINESS_VIEW:
                logDetail = "{SQL查询名称:" + bo.getAlias()
                        + ";SQL查询ID:" + bo.getId() + ";路径:"
                        + GaltaNorModule.getInstance().getCatalogTreeModule()
                                .getCatalogElementFullPath(bo.getId()) + "}";
                OperationLog.getInstance().addOperationLog(
                        OperationType.TEXT_BUSINESS_VIEW_SEARCH, logDetail);
                break;
            case RAWSQL_BUSINESS_VIEW:
                logDetail = "{原生SQL查询名称:" + bo.getAlias()
                        + ";原生SQL查询ID:" + bo.getId() + ";路径:"
                        + GaltaNorModule.getInstance().getCatalogTreeModule()
                                .getCatalogElementFullPath(bo.getId()) + "}";
                OperationLog.getInstance().addOperationLog(
                        OperationType.RAWSQL_BUSINESS_VIEW_SEARCH, logDetail);
                break;
            case PROC_BUSINESS_VIEW:
                logDetail = "{存储过程查询名称:" + bo.getAlias()
                        + ";存储过程查询ID:" + bo.getId() + ";路径:"
                        + GaltaNorModule.getInstance().getCatalogTreeModule()
                                .getCatalogElementFullPath(bo.getId()) + "}";
                OperationLog.getInstance().addOperationLog(
                        OperationType.PROC_BUSINESS_VIEW_SEARCH, logDetail);
                break;
            default:
                break;
        }
        // Slot order is {clientId, dataSourceId, queries, statusName}.
        return new Object[] {businessViewClientId, dsid, queries, resStatus.name() };
    }

    /**
     * The argument is looked up as a session client id, not as a stored view id.
     */
    public String getDataSourceId(String businessViewId) {
        return getBusinessViewBOByClientId(businessViewId).getDataSourceID();
    }

    /**
     * 取业务视图中自定义计算字段信息
     * @param businessViewClientId string
     * @return List
     */
    public List<BusinessViewCalcFieldBO> getBusinessViewCalcFieldList(String businessViewClientId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.getBusinessViewCalcFields();
    }

    public BusinessViewCalcFieldBO getBusinessViewCalcFieldInfo(String businessViewClientId,
            String fieldID) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.getBusinessViewCalcField(fieldID);
    }

    public String createBusinessViewCalcField(String businessViewClientId, String name,
            String alias, String type, String format, String desc, String expr, String consition,
            String takePartInGroup, boolean buildSql) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.createBusinessViewCalcField(name, alias, desc, expr, format, type, takePartInGroup, buildSql, consition);
    }

    public void updateBusinessViewCalcField(String businessViewClientId, String fieldID,
            String name, String alias, String type, String format, String desc, String expr,
            String condition, String takePartInGroup, boolean buildSql) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        bo.updateBusinessViewCalcField(fieldID, name, alias, desc, expr, format, type, takePartInGroup, buildSql, condition);
    }

    public void deleteBusinessViewCalcField(String businessViewClientId, String fieldID) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        bo.removeBusinessViewCalcField(fieldID);
    }

    /**
     * Always throws UnsupportedOperationException, as do the other custom-parameter and
     * output-parameter editing methods below that have no body.
     */
    public List<Parameter> getCustomParams(String businessViewClientId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Changes only the last output parameter in the list, and only when the attribute and the
     * parameter both exist, the list is non-empty and the parameter is not a combined one. That
     * parameter is marked non-public and takes the attribute's alias; in every other case nothing
     * changes.
     */
    public void reNameOutputParameters(String businessViewClientId, String attrid, String paramid) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        List<OutputParameter> ops = bo.getOutputParameters();
        BusinessAttribute ba = BusinessThemeService.getInstance().getBusinessAttributeByID(attrid);
        Parameter pa = ParamService.getInstance().getParamById(paramid);
        if (ba != null && pa != null && ops.size() != 0 && !pa.checkCombinPara()) {
            OutputParameter temp = ops.get(ops.size() - 1);
            temp.setPublicParam(false);
            temp.setAlias(ba.getAlias());
        } else {
            return;
        }
    }

    public List<OutputParameter> getOutputParameters(String businessViewClientId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.getOutputParameters();
    }

    public OutputParameter getOutputParameterByID(String businessViewClientId,
            String paramId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        OutputParameter rtn = bo.getOutputParameterById(paramId);
        return rtn;
    }

    public String createOutputParameter(String businessViewClientId, String name, String alias,
            String desc) {
        throw new UnsupportedOperationException();
    }

    public void removeOutputParameter(String businessViewClientId, String outputParamId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The parameter is found through searchParameter and then set reflectively, like the field
     * setters.
     */
    public void setOutputParamInfo(String businessViewClientId, String paramId,
            String propertyName, String propertyValue) {

        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        OutputParameter tmp = bo.searchParameter(paramId);
        invokeObjSetProperty(tmp, propertyName, propertyValue);
    }

    public void setOutputParamInfoByParam(String businessViewClientId, String outputParamId,
            String paramId) {
        throw new UnsupportedOperationException();
    }

    public void addParamToOutputParam(String businessViewClientId, String paramId,
            String outputParameterId) {
        throw new UnsupportedOperationException();
    }

    public void removeParamToOutputParam(String businessViewClientId, String paramId,
            String outputParameterId) {
        throw new UnsupportedOperationException();
    }

    public List<Parameter> getAllParameters(String businessViewClientId) {
        throw new UnsupportedOperationException();
    }

    public Map<String, AbstractQuery> getQueries(String businessViewClientId) {
        return getBusinessViewBOByClientId(businessViewClientId).getQueries();
    }

    public Parameter getCustomParam(String businessViewClientId, String customParamID) {
        throw new UnsupportedOperationException();
    }

    public void deleteCustomParam(String businessViewClientId, String customParamID) {
        throw new UnsupportedOperationException();
    }

    public void updateCustomParam(String businessViewClientId, String customParamId, String alias,
            String desc, ValueType type, ParamExprType standByType, String standByValue,
            ParamExprType defaultType, String defaultValue, boolean display, boolean manual,
            ComponentType componentType, String componentDefine) {
        throw new UnsupportedOperationException();
    }

    public String createCustomParam(String businessViewClientId, String name, String alias,
            String desc, ValueType type, ParamExprType standByType, String standByValue,
            ParamExprType defaultType, String defaultValue, boolean display, boolean manual,
            ComponentType componentType, String componentDefine) {
        throw new UnsupportedOperationException();

    }

    /**
     * Updates the select field. When the query is the view's main query (the same object), it also
     * re-derives the data type of the first output field that references fieldID. COUNT and
     * DISTINCT_COUNT give INTEGER; any other method restores the source field's type from the
     * runtime metadata context. E.g. a date field moved from COUNT to another method gets its date
     * type back.
     */
    public void setSelectFieldInfo(String businessViewClientId, String queryID, String fieldID,
            String alias, AggregateMethod aggregateMethod, String format) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        SQLQuery query = getSQLQueryById(bo, queryID);
        query.setSelectFieldInfo(fieldID, alias, aggregateMethod, format);
        // 主查询字段的聚合方式变化时，同步输出字段的数据类型
        if (bo.getMainQuery() == query) {
            for (BusinessViewOutputFieldBO fieldBO : bo
                    .getOutputFieldList()) {
                if (fieldBO.getReferencedFieldId().equals(fieldID)) {
                    // aggregateMethod must not be null once a matching output field is found: a
                    // switch on a null enum throws NullPointerException, after the select field
                    // has already been updated.
                    switch (aggregateMethod) {
                    case DISTINCT_COUNT:
                    case COUNT:
                        fieldBO.setDataType(ValueType.INTEGER);
                        break;
                    default:
                        AbstractFieldBO abstractField = MetaDataRuntimeContext
                                .getMetaDataRuntimeContext().searchAbstractFieldBO(fieldID);
                        ValueType originalType = abstractField.getDataType();
                        fieldBO.setDataType(originalType);
                        break;
                    }
                    // Stops after the first output field that references fieldID.
                    break;
                }
            }
        }
    }

    public AbstractFieldBO getSelectFieldInfo(String businessViewClientId, String queryID,
            String fieldID) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        SQLQuery query = getSQLQueryById(bo, queryID);
        return query.getSelectField(fieldID);
    }

    /**
     * The lookup error is swallowed so that the session attribute is removed even when no BO is
     * stored; the entry in the shared view pool, keyed by view id, can be removed only when the BO
     * was found.
     */
    public void closeBusinessView(String businessViewClientId) {
        BusinessViewBO bo = null;
        try {
            bo = getBusinessViewBOByClientId(businessViewClientId);
        } catch (Exception e) {
            //业务视图关闭时保证bo从池中移除
        }
        GaltaNorModule.getInstance().getStateModule().removeSessionAttribute(businessViewClientId);
        if (bo != null) {
            MetaDataRuntimeContext.getMetaDataRuntimeContext().businessViewPool.remove(bo.getId());
        }
    }

    /**
     * 取得业务视图管理下所有预警设置
     * @param businessViewClientId String
     * @return List
     */
    public List<WarningBean> getWarnings(String businessViewClientId) {
        // Wraps each warning BO in a WarningBean for the client; no warnings give an empty list.
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        List<WarningBean> result = new ArrayList<WarningBean>();
        for (WarningBO warnBo : bo.getWarnings()) {
            result.add(new WarningBean(warnBo));
        }
        return result;
    }

    /**
     * 创建预警设置
     * @param businessViewClientId String
     * @param name String
     * @param expr String
     * @param format String
     * @return String
     */
    public String createWarning(String businessViewClientId, String name, String expr,
            String format) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.createWarning(name, expr, format);
    }

    /**
     * 删除预警设置
     * @param businessViewClientId String
     * @param warnId String
     * @return boolean
     */
    public boolean removeWarning(String businessViewClientId, String warnId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.removeWarning(warnId);
    }

    /**
     * 获取预警
     * @param businessViewClientId String
     * @param warnId String
     * @return WarningBean
     */
    public WarningBean getWarning(String businessViewClientId, String warnId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return new WarningBean(bo.getWarning(warnId));
    }

    /**
     * 更新预警
     * @param businessViewClientId String
     * @param warnId String
     * @param name String
     * @param expr String
     * @param format String
     */
    public void updateWarning(String businessViewClientId, String warnId, String name,
            String expr, String format) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        bo.updateWarning(warnId, name, expr, format);
    }

    /**
     * 获取多级表头
     * @param businessViewClientId String
     * @return String
     */
    public String getMultiHeaders(String businessViewClientId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.getMultiHeaders();
    }

    /**
     * 设置多级表头
     * @param businessViewClientId String
     * @param multiHeaders String
     */
    public void setMultiHeaders(String businessViewClientId, String multiHeaders) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        bo.setMultiHeaders(multiHeaders);
    }

    /**
     * 获取参数条布局
     * @param businessViewClientId
     * @return String
     */
    public String getParamLayout(String businessViewClientId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.getParamLayout();
    }

    /**
     * 设置参数条布局
     * @param businessViewClientId
     * @param paramLayout String
     */
    public void setParamLayout(String businessViewClientId, String paramLayout) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        bo.setParamLayout(paramLayout);
    }

    /**
     * The function-level flags are read for the current user on every call. Read and write purview
     * on the view object are checked only when doOpen is true; otherwise those two flags keep the
     * model's defaults.
     */
    public BizViewPermissionModel getPermission(boolean doOpen, String vid) {
        BizViewPermissionModel permission = new BizViewPermissionModel();

        // 功能权限
        permission.setTextQuery(GaltaNorModule.getInstance().getUserManagerModule()
                .isCurUserFuncTypeAccessible(FunctionType.CUSTOM_DEFINEDATASET_SQLQUERY.name()));
        permission
                .setRawSqlQuery(GaltaNorModule
                        .getInstance()
                        .getUserManagerModule()
                        .isCurUserFuncTypeAccessible(
                                FunctionType.CUSTOM_DEFINEDATASET_RAWSQLQUERY.name()));
        permission.setBizViewManager(GaltaNorModule.getInstance().getUserManagerModule()
                .isCurUserFuncTypeAccessible(FunctionType.CUSTOM_DEFINEDATASET_VISUALQUERY.name()));
        permission.setProcQuery(GaltaNorModule.getInstance().getUserManagerModule()
                .isCurUserFuncTypeAccessible(FunctionType.CUSTOM_DEFINEDATASET_PROCEDUREQUERY.name()));

        // 对象级权限
        if (doOpen) {
            permission.setRead(GaltaNorModule.getInstance().getCatalogTreeModule()
                    .isAccessible(vid, PurviewType.READ));
            permission.setWrite(GaltaNorModule.getInstance().getCatalogTreeModule()
                    .isAccessible(vid, PurviewType.WRITE));
        }

        return permission;
    }

    /**
     * A query that is not a procedure query is ignored without error.
     */
    public void bindParamToProcParam(String businessViewClientId, String queryID, String basicProcParamId,
            String paramId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        AbstractQuery query = bo.getQueryById(queryID);
        if (query instanceof ProcedureQuery) {
            ((ProcedureQuery) query).bindParamToProcParam(basicProcParamId, paramId);
        }
    }

    /**
     * Returns null, not an empty list, when the query is not a procedure query; getParamMap does
     * the same.
     */
    public List<BasicProcedureParam> getProcParams(String businessViewClientId, String queryID) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        AbstractQuery query = bo.getQueryById(queryID);
        if (query instanceof ProcedureQuery) {
            return ((ProcedureQuery) query).getProcParams();
        }
        return null;
    }

    public Map<String, String> getParamMap(String businessViewClientId, String queryID) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        AbstractQuery query = bo.getQueryById(queryID);
        if (query instanceof ProcedureQuery) {
            return ((ProcedureQuery) query).getParamMap();
        }
        return null;
    }

    /**
     * Turns each transform rule into an (id, label) pair. The label is the alias, or the name when
     * the alias is null or empty, and the pairs follow the order of the list from the metadata
     * service.
     */
    public List<NameValuePair> getAllTransformRules() {
        List<TransformRule> rules =
                MetaDataServiceImpl.getInstance().getAllTransformRules();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        Iterator<TransformRule> iter = rules.iterator();
        while (iter.hasNext()) {
            TransformRule rule = iter.next();
            String alias = rule.getAlias();
            if (StringUtil.isNullOrEmpty(alias)) {
                alias = rule.getName();
            }
            NameValuePair pair = new NameValuePair(rule.getId(), alias);
            pairs.add(pair);
        }
        return pairs;
    }

    /**
     * Same mapping as getAllTransformRules, limited to the rules of one data source.
     */
    public List<NameValuePair> getAllTransformRulesByDataSourceId(String dataSourceId) {
        List<TransformRule> rules =
                MetaDataServiceImpl.getInstance().getAllTransformRulesByDataSourceId(dataSourceId);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        Iterator<TransformRule> iter = rules.iterator();
        while (iter.hasNext()) {
            TransformRule rule = iter.next();
            String alias = rule.getAlias();
            if (StringUtil.isNullOrEmpty(alias)) {
                alias = rule.getName();
            }
            NameValuePair pair = new NameValuePair(rule.getId(), alias);
            pairs.add(pair);
        }
        return pairs;

    }

    /**
     * 插入资源审核记录，status为空时不指定审核状态
     * @param id
     * @param auditType
     * @param status
     */
    public void insertAudit(String id, String auditType, String status) {
        // A null status inserts the record with no status. Otherwise the name must match a
        // ResAuditStatus constant exactly, or valueOf throws IllegalArgumentException; an unknown
        // auditType fails the same way.
        ResAuditStatus rs = status == null ? null : ResAuditStatus.valueOf(status);
        ResAuditBO.getInstance().insertAudit(id, ResAuditType.valueOf(auditType), rs);

    }

    /**
     * 设置当前会话是否忽略权限和状态控制
     * @param enabled boolean
     */
    public void ignorePermissionAndStatus(boolean enabled) {
        // The flag is stored as a Boolean session attribute under the key
        // "IgnorePermissionAndStatus", so it applies to the current session until it is set again.
        GaltaNorModule.getInstance().getStateModule()
                .setSessionAttribute("IgnorePermissionAndStatus", enabled);
    }

    public String checkOutputFields(String businessViewClientId) {
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        return bo.checkOutputFields();
    }

    /**
     * 获取格式化后的业务视图SQL文本
     *
     * @param businessViewClientId
     *            string
     * @return string
     */
    public String getFormatedSqlString(String businessViewClientId) {
        // Unlike getSqlString, which returns preview text, this formats the plain expression text
        // with SqlText.
        BusinessViewBO bo = getBusinessViewBOByClientId(businessViewClientId);
        String ret = bo.getExpression().getExpressionText();
        ret = new SqlText(ret).format();
        return ret;
    }

    /**
     * Returns a mixed list: [data source element, procedure element, list of the procedure's child
     * elements]. Only the data source is checked for REF purview; a missing data source or
     * procedure raises its own not-found error.
     */
    public List getBusinessViewCatalogTreeByProcedureId(String dsId, String procId) {
        List result = new ArrayList();
        ICatalogTreeModule catalogTreeModule =
            GaltaNorModule.getInstance().getCatalogTreeModule();
        ICatalogElement dsElement = catalogTreeModule.getCatalogElementById(dsId);
        if (dsElement == null) {
            throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
        }
        catalogTreeModule.assertAccessible(dsElement.getId(), PurviewType.REF);
        result.add(dsElement);
        ICatalogElement procElement = catalogTreeModule.getCatalogElementById(procId);
        if (procElement == null) {
            throw new BOFException(GaltaNorErrorCode.META_PROC_NOT_EXISTS);
        }
        result.add(procElement);
        result.add(catalogTreeModule.getChildElements(procElement.getId()));
        return result;
    }

    // 取业务视图界面上的目录树
    public List getBusinessViewCatalogTree(String dsId) {
        // Builds the editor tree in a fixed order: the data source, a list of its children, PARAMS
        // if present, root elements of the theme and function types in root order, USER_PROPERTIES
        // if present, and finally the default root folder.
        List result = new ArrayList();
        ICatalogTreeModule catalogTreeModule =
            GaltaNorModule.getInstance().getCatalogTreeModule();
        ICatalogElement dsElement = catalogTreeModule.getCatalogElementById(dsId);
        if (dsElement == null) {
            throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
        }
        catalogTreeModule.assertAccessible(dsElement.getId(), PurviewType.REF);

        // 当前数据源
        result.add(dsElement);
        result.add(catalogTreeModule.getChildElements(dsElement.getId()));

        ICatalogElement tempElement = catalogTreeModule.getCatalogElementById("PARAMS");
        if (tempElement != null) {
            result.add(tempElement);
        }

        ICatalogElement rootFolder = null;
        for (ICatalogElement element : catalogTreeModule.getRootElements()) {
            try {
                // A root element whose type string is not a CatalogElementType name makes valueOf
                // throw IllegalArgumentException, which is caught so that node is skipped.
                switch (CatalogElementType.valueOf(element.getType())) {
                // 业务主题/函数/数据库函数
                case BUSINESS_THEMES:
                case FUNCTIONS:
                case DB_FUNCTIONS: {
                    result.add(element);
                    break;
                }
                // If several roots are DEFAULT_TREENODE, the last one seen is kept; it is added
                // after USER_PROPERTIES, so it always ends the list.
                case DEFAULT_TREENODE:
                    rootFolder = element;
                    break;
                default:
                }
            } catch (IllegalArgumentException e) {
                // 无论什么原因，无法识别节点，忽略
            }
        }
        tempElement = catalogTreeModule.getCatalogElementById("USER_PROPERTIES");
        if (tempElement != null) {
            result.add(tempElement);
        }
        if (rootFolder != null) {
            result.add(rootFolder);
        }
        return result;
    }

    /**
     * 获取系统资源用目录树. <br/>
     * 取系统资源中的目录树的时候，系统用户定义对象不做显示
     * @param dsId String 元数据源的ID
     * @return List
     */
    public List getSystemResourceTree(String dsId) {
        // Same shape as getBusinessViewCatalogTree, but with no default root folder, and
        // USER_PROPERTIES comes before PARAMS.
        List result = new ArrayList();
        ICatalogTreeModule catalogTreeModule =
            GaltaNorModule.getInstance().getCatalogTreeModule();
        ICatalogElement dsElement = catalogTreeModule.getCatalogElementById(dsId);
        if (dsElement == null) {
            throw new BOFException(GaltaNorErrorCode.META_DATASOURCE_NOT_EXIST);
        }
        catalogTreeModule.assertAccessible(dsElement.getId(), PurviewType.REF);

        // 当前数据源
        result.add(dsElement);
        result.add(catalogTreeModule.getChildElements(dsElement.getId()));

        // 业务主题/函数
        for (ICatalogElement element : catalogTreeModule.getRootElements()) {
            try {
                switch (CatalogElementType.valueOf(element.getType())) {
                case BUSINESS_THEMES:
                case FUNCTIONS:
                case DB_FUNCTIONS:
                    result.add(element);
                    break;
                default:
                }
            } catch (IllegalArgumentException e) {
                // 无论什么原因，无法识别节点，忽略
            }
        }
        ICatalogElement tempElement = catalogTreeModule.getCatalogElementById("USER_PROPERTIES");
        if (tempElement != null) {
            result.add(tempElement);
        }
        tempElement = catalogTreeModule.getCatalogElementById("PARAMS");
        if (tempElement != null) {
            result.add(tempElement);
        }

        return result;
    }

    /**
     * Finds the data source that a clicked tree node belongs to. Views, themes, objects and
     * attributes are loaded through their DAOs to read their data source; data source nodes return
     * their own id; structural nodes walk up the tree. Returns null for an unknown node id or an
     * unlisted type; a type string that is not a CatalogElementType name makes valueOf throw
     * IllegalArgumentException.
     */
    public String getDataSourceIdByTreeId(String nodeId) {

        ICatalogTreeModule catalogTreeModule =
            GaltaNorModule.getInstance().getCatalogTreeModule();
        ICatalogElement node;

        node = catalogTreeModule.getCatalogElementById(nodeId);
        if (node == null) {
            return null;
        }

        BusinessView view = null;

        switch (CatalogElementType.valueOf(node.getType())) {
        case BUSINESS_VIEW: //点击业务视图，需要定位到当前业务视图引用到的数据源
            view = (BusinessView) GaltaNorDAOFactory.getBusinessViewDAO().load(node.getId());
            return view.getDataSource().getId();
        case DATASOURCE :   //点击数据源，直接返回当前数据源的ID
            return node.getId();
        case METRICDATASOURCE:
            return node.getId();
        case UNIONDATASOURCE:
            return node.getId();
        case SCHEMA:   //以下节点，都是某个节点下的子节点，需要定位到当前数据源
        case BASETABLE:
        case BASETABLE_REF:
        case BASEVIEW:
        case BASEVIEW_REF:
        case BASEPROCEDURE:
        case PROC_FIELD:
        case FIELD:
        case LINK_VIEWS:
        case LINK_VIEW:
        case CALC_FIELD:
        case CALC_FIELDS:
            // Climbs one parent at a time until it reaches a node of one of the three data-source
            // types, e.g. FIELD under BASETABLE under SCHEMA under DATASOURCE returns the
            // DATASOURCE id after three steps; running out of parents gives null.
            while (node != null
                    && !(node.getType()).equals(CatalogElementType.DATASOURCE.name())
                    && !(node.getType()).equals(CatalogElementType.METRICDATASOURCE.name())
                    && !(node.getType()).equals(CatalogElementType.UNIONDATASOURCE.name())) {
                node = catalogTreeModule.getParentCatalogElement(node.getId());
            }
            return node == null ? null : node.getId();
        case BUSINESS_THEME:
        {
            BusinessTheme theme = (BusinessTheme) GaltaNorDAOFactory.getBusinessThemeDAO().load(nodeId);
            return theme.getDataSource().getId();
        }
        case BUSINESS_OBJECT:
        {
            BusinessObject business = (BusinessObject) GaltaNorDAOFactory.getBusinessObjectDAO()
                    .load(nodeId);
            return business.getDataSource().getId();
        }
        case BUSINESS_ATTRIBUTE:
        {
            BusinessAttribute attribute = (BusinessAttribute) GaltaNorDAOFactory
                    .getBusinessAttributeDAO().load(nodeId);
            return attribute.getDataSource().getId();
        }
        case BUSINESS_VIEW_FIELD://业务视图的字段
        {
            // A view field's parent node is the view itself, which is then loaded to read its data
            // source.
            node = catalogTreeModule.getParentCatalogElement(node.getId());
            view = (BusinessView) GaltaNorDAOFactory.getBusinessViewDAO().load(node.getId());
            return view.getDataSource().getId();
        }
        default:
            return null;
        }
    }

    /**
     * 检查业务视图内不能循环引用
     * @param businessViewClientId
     * @param queryId
     * @param subQueryId
     */
    public boolean checkNotLoop(String businessViewClientId, String queryId, String subQueryId) {
        // Returns true when the sub-query is queryId itself, or when it reaches a query with that
        // id through nested expressions and sub-query items; otherwise false.
        AbstractQuery subQuery = getQuery(businessViewClientId, subQueryId);
        return checkNotLoopByQuery(subQuery, queryId);
    }
    /**
     * Compares the ids first, then searches the query's expression.
     */
    private boolean checkNotLoopByQuery(AbstractQuery subQuery, String queryId){
        boolean isNotLoop = false;
        if (StringUtil.equals(subQuery.getId(), queryId)) {
            return true;
        }
        isNotLoop = checkNotLoopByExpression(subQuery.getExpression(), queryId);
        return isNotLoop;
    }
    /**
     * Walks the expression items depth first, following both nested expressions and sub-query
     * items, and returns as soon as one branch gives true. E.g. a WHERE part of q2 that holds a
     * sub-query with id q1 makes a search for q1 return true.
     */
    private boolean checkNotLoopByExpression(Expression expression, String queryId){
        boolean isNotLoop = false;
        List<IExpressionItem> expressionItems = expression.getExpressionItems();
        for (int i=0;i<expressionItems.size();i++) {
            IExpressionItem item = expressionItems.get(i);
            if (item instanceof Expression) {
                Expression expressionItem = (Expression)item;
                isNotLoop = checkNotLoopByExpression(expressionItem, queryId);
                if (isNotLoop) {
                    return isNotLoop;
                }
            }
            if (item instanceof SubQueryItem) {
                SubQueryItem queryItem = (SubQueryItem)item;
                isNotLoop = checkNotLoopByQuery(queryItem.getQuery(), queryId);
                if (isNotLoop) {
                    return isNotLoop;
                }
            }
        }
        return isNotLoop;
    }

    /**
     * 根据CueTree上的id, 判断DBFunction的类型是否正确
     *
     * @param nodeId String
     * @param checkDbType String
     * @return boolean
     */
    public boolean isAccessibleDBFunctionNode(String nodeId, String checkDbType) {
        // Takes the second dot-separated part of the node id as its database type and compares it
        // ignoring case, e.g. "fn.abc.round" against "ABC" gives true; an id with no dot gives ""
        // and matches only an empty checkDbType.
        String typeFromID = "";
        String[] ids = nodeId.split("\\.");
        if (ids.length >= 2) {
            typeFromID = ids[1];
        }
        return typeFromID.equalsIgnoreCase(checkDbType);
    }

    /**
     * Returns normally only if at least one statement is a query; otherwise splitExp throws.
     */
    public void checkTextQueryValid(String sql) {
        splitExp(sql);
    }

    /**
     * Splits on ';' followed optionally by spaces and one line break, then accepts the text if any
     * piece, once trimmed and lower-cased, starts with select, sel or with followed by a space or
     * newline. E.g. "update t set a=1;\nselect * from t" passes on its second piece, while "update
     * t set a=1" throws BUSINESSVIEW_SELECT_FIELD_NULL. A tab after the keyword does not count.
     */
    private void splitExp(String sql) {
        String[] sqlList = sql.split(";(( )*(\\n|\\r))?");
        int len = sqlList.length;
        for (int i = 0; i < len; i++) {
            String sqlStr = sqlList[i].trim().toLowerCase();
            if (sqlStr.startsWith("select ") || sqlStr.startsWith("select\n")
                    || sqlStr.startsWith("sel ") || sqlStr.startsWith("sel\n")
                    || sqlStr.startsWith("with\n") || sqlStr.startsWith("with ")) {
                return;
            }
        }
        throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_SELECT_FIELD_NULL);
    }

}
