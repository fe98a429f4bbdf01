/*
 * Supplies the value lists that a report's parameter panel shows: root and child nodes for tree
 * parameters, option lists, default values, keyword search results, and the IDs of parameters
 * whose SQL depends on an output parameter. Each lookup picks a source by expression type: SQL
 * expanded through the report's business view and run on the parameter's data source, a constant
 * list, or a ParamFunction class loaded by name. Each source yields a GridData whose headers are
 * matched against column names in the parameter's JSON component definition. Rows become string
 * lists of value and display text, with a third "true"/"false" child flag for tree nodes. The
 * panel given to init feeds current parameter values into every SQL expansion, so init must run
 * before any SQL-backed lookup.
 */
package com.galtanor.report;

import bof.BOFException;
import bof.net.sf.json.JSONObject;
import bof.param.IParamValueProvider;
import bof.param.IParameter;
import bof.param.IParameterPanel;
import bof.util.DBType;
import bof.util.StringUtil;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.client.parameter.ParamComboBean;
import com.galtanor.client.simplereport.ClientReportService;
import com.galtanor.expression.function.GetSubDepartments;
import com.galtanor.expression.function.ParamFunction;
import com.galtanor.metadata.OutputParameter;
import com.galtanor.metadata.TextQuery;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.ConstParamValue;
import com.galtanor.querydata.GridData;
import com.galtanor.querydata.SQLExecutor;
import com.galtanor.util.ComponentType;
import com.galtanor.util.ParamExprType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class OltpParamValueProvider implements IParamValueProvider
{
    private static final Logger log = Logger.getLogger(OltpParamValueProvider.class);

    /**
     * Set only by init and read by every SQL branch through panel.getParamValues(); it stays null
     * until init runs, so SQL lookups depend on init being called first.
     */
    private IParameterPanel panel;

    /**
     * Nothing is held open between calls, so there is nothing to release.
     */
    public void close()
    {
    }

    /**
     * Keeps the panel so later lookups can expand SQL expressions with the values the user has
     * already entered.
     */
    public void init(IParameterPanel parameterPanel)
    {
        this.panel = parameterPanel;
    }

    private GridData getSQLResult(String dsId, String sql)
    {
        // A null or empty statement gives back null without touching the data source, and callers
        // treat a null grid as "no rows".
        if (StringUtil.isNullOrEmpty(sql)) return null;
        GridData gridData = SQLExecutor.execute(dsId, sql);
        return gridData;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSqlString(String text)
    {
        // Doubles each single quote so the text can sit inside a quoted SQL literal, for example
        // O'Neil becomes O''Neil; null passes through as null.
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * 非字符串参数的值须为数值
     */
    private static BigDecimal numericValue(String text)
    {
        // Parses the text as a BigDecimal so a non-string parent ID can be bound or written as a
        // number; for example "12" gives 12 and "12.50" keeps its scale.
        try
        {
            return new BigDecimal(text);
        }
        catch (NumberFormatException e)
        {
            // Text that is not a number, such as "abc", becomes a PARAM_VALUE_ERROR carrying the
            // text as detail, rather than a raw NumberFormatException.
            throw new BOFException(GaltaNorErrorCode.PARAM_VALUE_ERROR).setDetail(text);
        }
    }

    /**
     * 父字段名来自请求，须为字段名
     */
    private static String fieldName(String parentField)
    {
        // The (?U) flag makes \w match Unicode letters and digits, so only word characters and
        // dots pass: "dept.parent_id" is accepted, while null, "" or "a=b" throw.
        if (parentField == null || !parentField.matches("(?U)[\\w.]+"))
        {
            throw new BOFException(GaltaNorErrorCode.PARAM_VALUE_ERROR).setDetail(parentField);
        }
        // The name is returned unchanged and is then placed straight into generated SQL text as a
        // column name.
        return parentField;
    }

    /**
     * Builds the top level of a tree parameter as rows of [id, display name, hasChild]. Only
     * DROPDOWNTREE and TREEDIALOG components are accepted.
     */
    public ArrayList<ArrayList<String>> getParamRootValue(IParameter param)
    {
        final ReportParameterBO paramBO = (ReportParameterBO) param;

        if (paramBO.getComponentType() != ComponentType.DROPDOWNTREE
                && paramBO.getComponentType() != ComponentType.TREEDIALOG)
        {
            throw new BOFException(GaltaNorErrorCode.PARAM_TYPE_ERROR);
        }

        // The charset is applied only to the SQL root branch below, where the expanded statement
        // is converted before execution.
        String charset = paramBO.getDataSource().getDbCharset();
        GridData gridData = null;

        SimpleReportBO reportStructure = paramBO.report;

        final String sql;

        switch (paramBO.getRootType())
        {
            case SQL:
                // The raw root expression is expanded with the panel's current values, so a root
                // query can depend on other parameters.
                sql = reportStructure.getBusinessView().runRawSqlQuery(panel.getParamValues(),
                        paramBO.getRootValue());
                //charset
                final String sql2 = StringUtil.changeCharsetTo(sql, charset);
                gridData = getSQLResult(paramBO.getDataSource().getId(), sql2);
                break;
            case CONSTLIST:
                gridData = new ConstParamValue(paramBO.getRootValue());
                break;
            case FUNC:
                try
                {
                    // The root value must be the simple name of a ParamFunction class in the
                    // function package. Any failure to load, create or cast it is logged and
                    // reported as a null result.
                    final ParamFunction pf = (ParamFunction) Class.forName(
                            "com.galtanor.expression.function." + paramBO.getRootValue()).newInstance();
                    gridData = pf.getGridData();
                }
                catch (Exception e)
                {
                    log.error(e.getMessage(), e);
                    return null;
                }
                break;
            default:
                // An expression type other than SQL, CONSTLIST or FUNC yields null instead of an
                // empty list.
                return null;
        }

        final JSONObject componentDefine = JSONObject.fromString(paramBO.getComponentDefine());
        // standby_parent names the column that links a child row to its parent. It is passed on to
        // the child lookups below when checkChild is on.
        final String parentField = componentDefine.getString("standby_parent");
        final ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

        final JSONObject json = new JSONObject(paramBO.getComponentDefine());
        final ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);

        List<String> tmpHeaders = gridData.getStringHeaders();
        int aliasIndex = -1;
        int valueIndex = -1;

        // Every header is compared with both configured names, so when several headers match, the
        // last one wins. For example, headers [ID, NAME] with root_value "id" and root_alias
        // "name" give valueIndex 0 and aliasIndex 1.
        for (int i = 0; i < tmpHeaders.size(); i++)
        {
            final String tmpHeader = tmpHeaders.get(i);
            if (tmpHeader == null) continue;
            if (tmpHeader.equalsIgnoreCase(paramCombo.getRoot_alias()))
            {
                aliasIndex = i;
            }
            if (tmpHeader.equalsIgnoreCase(paramCombo.getRoot_value()))
            {
                valueIndex = i;
            }
        }

        if (valueIndex < 0) valueIndex = aliasIndex;//alias column as value
        if (valueIndex < 0)
        {   //no matching header: first column value, second alias
            valueIndex = 0;
            aliasIndex = 1;
        }

        String checkChild = null;
        // checkChild is read as text and only a case-insensitive "true" turns on the child probe;
        // when it is absent every node is flagged as having children.
        if (componentDefine.has("checkChild"))
            checkChild = componentDefine.getString("checkChild");

        int rows = gridData.getRowsCount();

        for (int i = 0; i < rows; i++)
        {
            final ArrayList<String> c_data = new ArrayList<String>();
            final String childId = ClientReportService.getInstance().cellDataToString(gridData.get(i, valueIndex));
            // When only the value column is known, aliasIndex stays -1 and the value column also
            // supplies the display text.
            final String childName = gridData.get(i, aliasIndex < 0 ? valueIndex : aliasIndex).getDisplayValue();

            boolean hasChild = true;
            if (checkChild != null && checkChild.equalsIgnoreCase("true"))
            {
                // Runs the full child query for each root node just to learn whether it has any
                // children; a null or empty answer flags the node as a leaf.
                final ArrayList<ArrayList<String>> children = getParamChildValue(paramBO, parentField, childId);
                hasChild = children != null && children.size() > 0;
            }
            c_data.add(childId);
            c_data.add(childName);
            c_data.add(hasChild + "");
            data.add(c_data);
        }

        return data;
    }

    /**
     * Returns the children of parentId as [id, name, hasChild] rows, taken from the standby
     * expression and filtered on parentField.
     */
    private ArrayList<ArrayList<String>> getParamChildValue(ReportParameterBO paramBO, String parentField,
                                                            String parentId)
    {
        if (paramBO.getComponentType() != ComponentType.DROPDOWNTREE
                && paramBO.getComponentType() != ComponentType.TREEDIALOG)
        {
            throw new BOFException(GaltaNorErrorCode.PARAM_TYPE_ERROR);
        }

        SimpleReportBO reportStructure = paramBO.report;

        GridData gridData = null;
        final String sql;
        switch (paramBO.getStandByType())
        {
            case SQL:
                sql = reportStructure.getBusinessView().runRawSqlQuery(panel.getParamValues(),
                        paramBO.getStandByValue());
                final JSONObject json = new JSONObject(paramBO.getComponentDefine());
                final ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);
                String sql2;

                // Every driver except INFORMIX wraps the standby SQL in a subquery and binds the
                // parent ID as a statement parameter: a string for STRING parameters, otherwise a
                // BigDecimal. For example: select id,name from (...) T where pid=?.
                if (paramBO.getDataSource().getDriverType()!=DBType.INFORMIX ){
                    sql2 = "select " + paramCombo.getStandby_value() + "," + paramCombo.getStandby_alias()
                            + " from (" + sql + ") T where " + parentField + "=?";
                    gridData = SQLExecutor.executePrepareStatement(paramBO.getDataSource().getId(), sql2,
                            paramBO.getType() == ValueType.STRING ? parentId : numericValue(parentId));
                }else{
                    // For INFORMIX the parent filter is appended to the standby SQL as literal
                    // text. It copies the result into the temporary table FQIfxTemp, then selects
                    // the value and alias columns from it. A string ID such as O'Neil is written
                    // as 'O''Neil'.
                    String subSQL =" where " + parentField + "=" + (paramBO.getType() == ValueType.STRING ? "'" + escapeSqlString(parentId) + "'" : numericValue(parentId).toPlainString())
                            +" into temp FQIfxTemp;select " + paramCombo.getStandby_value()+","+ paramCombo.getStandby_alias()
                            +" from FQIfxTemp";
                    gridData = getSQLResult(paramBO.getDataSource().getId(),sql+subSQL);
                }
                break;
            case CONSTLIST:
                // A constant list has no parent links, so it has no children and the caller flags
                // the node as a leaf.
                return null;
            case FUNC:
                try
                {
                    final ParamFunction pf = (ParamFunction) Class.forName(
                            "com.galtanor.expression.function." + paramBO.getStandByValue()).newInstance();
                    // Only GetSubDepartments is told which parent to expand. Any other function
                    // returns its whole grid no matter which parent was asked for.
                    if (pf instanceof GetSubDepartments)
                    {
                        ((GetSubDepartments) pf).setParentDepartmentId(parentId);
                        gridData = ((GetSubDepartments) pf).getGridData();
                    } else
                    {
                        gridData = pf.getGridData();
                    }
                }
                catch (Exception e)
                {
                    log.error(e.getMessage(), e);
                    return null;
                }
                break;
            default:
                return null;
        }

        String checkChild = null;
        final JSONObject componentDefine = JSONObject.fromString(paramBO.getComponentDefine());
        if (componentDefine.has("checkChild"))
            checkChild = componentDefine.getString("checkChild");

        final ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
        int rows = gridData.getRowsCount();

        for (int i = 0; i < rows; i++)
        {
            final ArrayList<String> c_data = new ArrayList<String>();
            // Columns are taken by position, not by header, since the SQL branches select the
            // value column first and the alias column second.
            final String childId = ClientReportService.getInstance().cellDataToString(gridData.get(i, 0));
            final String childName = gridData.get(i, 1).getDisplayValue();
            boolean hasChild = true;
            if (checkChild != null && checkChild.equalsIgnoreCase("true"))
            {
                // The nested call applies the same checkChild rule to each child, so with
                // checkChild on, the whole subtree below parentId is queried one level at a time.
                final ArrayList<ArrayList<String>> children = getParamChildValue(paramBO, parentField, childId);
                hasChild = children != null && children.size() > 0;
            }
            c_data.add(childId);
            c_data.add(childName);
            c_data.add("" + hasChild);
            data.add(c_data);
        }

        return data;
    }

    /**
     * Builds the option list for list and tree parameters as [value, display] rows from the
     * standby expression.
     */
    public ArrayList<ArrayList<String>> getParamStandbyValue(IParameter param)
    {
        final ReportParameterBO paramBO = (ReportParameterBO) param;
        SimpleReportBO reportStructure = paramBO.report;

        GridData gridData = null;
        final String sql;

        switch (paramBO.getStandByType())
        {
            case SQL:
                sql = reportStructure.getBusinessView().runRawSqlQuery(panel.getParamValues(),
                        paramBO.getStandByValue());
                // Unlike the root query, the standby SQL runs without charset conversion.
                gridData = getSQLResult(paramBO.getDataSource().getId(), sql);
                break;
            case CONSTLIST:
                gridData = new ConstParamValue(paramBO.getStandByValue());
                break;
            case FUNC:
                try
                {
                    final ParamFunction pf = (ParamFunction) Class.forName(
                            "com.galtanor.expression.function." + paramBO.getStandByValue()).newInstance();
                    gridData = pf.getGridData();
                }
                catch (Exception e)
                {
                    log.error(e.getMessage(), e);
                    return null;
                }
                break;
            default:
                return null;
        }

        // A SQL branch whose expansion came back empty ends here with null.
        if (gridData == null) return null;

        final ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

        // Other component types get an empty list even when rows were found.
        if (paramBO.getComponentType().equals(ComponentType.COMBOBOX)
                || paramBO.getComponentType().equals(ComponentType.DROPDOWNTREE)
                || paramBO.getComponentType().equals(ComponentType.LISTDIALOG)
                || paramBO.getComponentType().equals(ComponentType.TREEDIALOG))
        {
            final JSONObject json = new JSONObject(paramBO.getComponentDefine());
            final ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);

            List<String> tmpHeaders = gridData.getStringHeaders();
            int aliasIndex = -1;
            int valueIndex = -1;

            for (int i = 0; i < tmpHeaders.size(); i++)
            {
                final String tmpHeader = tmpHeaders.get(i);
                if (tmpHeader == null) continue;
                if (tmpHeader.equalsIgnoreCase(paramCombo.getStandby_alias()))
                {
                    aliasIndex = i;
                }
                if (tmpHeader.equalsIgnoreCase(paramCombo.getStandby_value()))
                {
                    valueIndex = i;
                }
            }

            if (valueIndex < 0) valueIndex = aliasIndex;//alias column as value
            if (valueIndex < 0)
            {   //no matching header: first column value, second alias
                valueIndex = 0;
                aliasIndex = 1;
            }

            int rows = gridData.getRowsCount();

            for (int i = 0; i < rows; i++)
            {
                final ArrayList<String> c_data = new ArrayList<String>();
                CellData cd = gridData.get(i, valueIndex);

                //double -> integer, for Oracle
                final DBType dbType = paramBO.getDataSource().getDriverType();
                // An INTEGER parameter whose Oracle column comes back as DOUBLE has its cell
                // retyped, so cellDataToString formats the value by the parameter's integer type.
                if((dbType.equals(DBType.ORACLE)||dbType.equals(DBType.ORACLE_OCI)) &&
                        paramBO.getType().equals(ValueType.INTEGER) &&
                        cd.getType().equals(ValueType.DOUBLE) ){
                    cd.setType(paramBO.getType());
                }

                c_data.add(ClientReportService.getInstance().cellDataToString(cd));
                c_data.add(gridData.get(i, aliasIndex < 0 ? valueIndex : aliasIndex).getDisplayValue());
                data.add(c_data);
            }
        }

        return data;
    }

    /**
     * Returns a two-element list [value, display]. An empty default expression gives ["", ""],
     * while a default with no rows or an unlisted component type gives [null, null].
     */
    public ArrayList<String> getParamDefaultValue(IParameter param)
    {
        final ReportParameterBO paramBO = (ReportParameterBO) param;
        final ArrayList<String> data = new ArrayList<String>();
        String value = null;
        String displayValue = null;

        if (!StringUtil.isNullOrEmpty(paramBO.getDefaultValue()))
        {
            SimpleReportBO reportStructure = paramBO.report;

            GridData gridData = null;
            final String sql;

            switch (paramBO.getDefaultType())
            {
                case SQL:
                    sql = reportStructure.getBusinessView().runRawSqlQuery(panel.getParamValues(),
                            paramBO.getDefaultValue());
                    gridData = getSQLResult(paramBO.getDataSource().getId(), sql);
                    break;
                case CONSTLIST:
                    gridData = new ConstParamValue(paramBO.getDefaultValue());
                    break;

                case FUNC:
                    try
                    {
                        final ParamFunction pf = (ParamFunction) Class.forName(
                                "com.galtanor.expression.function." + paramBO.getDefaultValue()).newInstance();
                        gridData = pf.getGridData();
                    }
                    catch (Exception e)
                    {
                        log.error(e.getMessage(), e);
                        return null;
                    }
                    break;
                default:
                    return null;
            }

            // Only these component types read a default from the grid; for any other type value
            // and displayValue stay null.
            if (gridData != null && gridData.getRowsCount() > 0 &&
                    (paramBO.getComponentType().equals(ComponentType.COMBOBOX)
                    || paramBO.getComponentType().equals(ComponentType.TEXTINPUT)
                    || paramBO.getComponentType().equals(ComponentType.DROPDOWNTREE)
                    || paramBO.getComponentType().equals(ComponentType.DATETIMEPICK)
                    || paramBO.getComponentType().equals(ComponentType.REPORTDATEPICK)
                    || paramBO.getComponentType().equals(ComponentType.FREQDATEPICK)
                    || paramBO.getComponentType().equals(ComponentType.LISTDIALOG)
                    || paramBO.getComponentType().equals(ComponentType.TREEDIALOG)))
            {
                final JSONObject json = new JSONObject(paramBO.getComponentDefine());
                final ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);

                int aliasIndex = -1;
                int valueIndex = -1;

                // When neither default column is configured, the first cell of the first row
                // serves as both value and display text.
                if(paramCombo.getDefault_alias().trim().equals("") &&
                   paramCombo.getDefault_value().trim().equals("")){
                    value = gridData.get(0, 0).getStringValue();
                    displayValue = gridData.get(0, 0).getStringValue();
                }else{
                    List<String> headers = gridData.getStringHeaders();

                    // Headers are looked up with StringUtil.indexOf, so a name that is not found
                    // gives a negative index and the fallbacks below apply.
                    aliasIndex = StringUtil.indexOf(headers, paramCombo.getDefault_alias());
                    valueIndex = StringUtil.indexOf(headers, paramCombo.getDefault_value());

                    if (valueIndex < 0) valueIndex = aliasIndex;//Default alias is a value
                    if (aliasIndex < 0) aliasIndex = valueIndex;//Default value is also a alias

                    // No configured name matches a header, so the configured default_value and
                    // default_alias are returned as literal text.
                    if(valueIndex<0){
                        displayValue = paramCombo.getDefault_alias();
                        value = paramCombo.getDefault_value();
                    }else if(paramBO.isMultSelect()){
                        value = "";
                        displayValue = "";
                        // A multi-select default joins every row, separated by commas. For
                        // example, rows (1, A) and (2, B) give value "1,2" and display "A,B".
                        for(int i=0;i<gridData.getRowsCount();i++){
                            value+= ClientReportService.getInstance().cellDataToString(gridData.get(i, valueIndex));
                            displayValue += gridData.get(i, aliasIndex).getDisplayValue();
                            if(i!=gridData.getRowsCount()-1){
                                value += ",";
                                displayValue += ",";
                            }
                        }
                    }else{
                        // A single-select default takes only the first row, even when the query
                        // returns more.
                        value = ClientReportService.getInstance().cellDataToString(gridData.get(0, valueIndex));
                        displayValue = gridData.get(0, aliasIndex).getDisplayValue();
                    }
                }
            }
        } //default: return "","";
        else
        {
            value = "";
            displayValue = "";
        }

        data.add(value);
        data.add(displayValue);
        return data;
    }

    public ArrayList<ArrayList<String>> getParamChildValue(IParameter parameter, String parentField, String parentId)
    {
        // The public entry point checks the requested parent field name before the private lookup
        // places it into SQL.
        return getParamChildValue((ReportParameterBO) parameter, fieldName(parentField), parentId);
    }

    /**
     * Lists the IDs of other parameters in the same report whose SQL expressions refer to any
     * child of the output parameter that this parameter references.
     */
    public List<String> getRelatedOutputParameterIdList(IParameter parameter)
    {
        final List<String> ret = new ArrayList<String>();
        final ReportParameterBO paramBO = (ReportParameterBO) parameter;
        SimpleReportBO reportStructure = paramBO.report;

        if (reportStructure == null)
        {
            throw new BOFException(GaltaNorErrorCode.REPORT_NOT_EXIST);
        }

        ReportParameterBO parameterBO;

        try
        {
            // A business view that has been deleted makes the lookup throw
            // BUSINESSVIEW_VIEW_DELETED. That case is answered with an empty list, while any other
            // error is thrown again.
            parameterBO = reportStructure.getParamById(paramBO.getId());
        }
        catch (BOFException e)
        {
            if (e.getErrorCode() == GaltaNorErrorCode.BUSINESSVIEW_VIEW_DELETED)
            {
                return new ArrayList<String>();
            } else
            {
                throw e;
            }
        }

        if (parameterBO == null)
        {
            throw new BOFException(GaltaNorErrorCode.REPORT_PARAM_NOT_EXIST)
                    .setDetail("参数ID:" + paramBO.getId());
        }
        // A parameter that does not reference an OutputParameter has no dependents, so it gets an
        // empty list.
        if (parameterBO.getReferencedParameter() instanceof OutputParameter)
        {
            final OutputParameter sourceParameter = (OutputParameter) parameterBO.getReferencedParameter();

            List<ReportParameterBO> tmpParams = reportStructure.getAllParams();
            for (ReportParameterBO param : tmpParams)
            {
                if (param.getId().equals(paramBO.getId()))
                {
                    // The parameter itself is taken out so it is never reported as depending on
                    // its own output. The loop breaks right after remove, before the iterator
                    // moves on.
                    tmpParams.remove(param);
                    break;
                }
            }

            // One TextQuery is reused for every expression: setExpressionText replaces the text,
            // and getParameterIDList then gives the parameter IDs it refers to.
            TextQuery tmpTextQuery = new TextQuery(reportStructure.getBusinessView());
            boolean found;

            for (ReportParameterBO param : tmpParams)
            {
                found = false;
                final ArrayList<String> sqlList = new ArrayList<String>();

                // Standby, default and root expressions are all checked, but only when their type
                // is SQL.
                if (param.getStandByType().equals(ParamExprType.SQL))
                {
                    sqlList.add(param.getStandByValue());
                }
                if (param.getDefaultType().equals(ParamExprType.SQL))
                {
                    sqlList.add(param.getDefaultValue());
                }

                //root type may be unset
                if(param.getRootType()!=null){
                    if (param.getRootType().equals(ParamExprType.SQL))
                    {
                        sqlList.add(param.getRootValue());
                    }
                }


                for (String sqlText : sqlList)
                {
                    if (StringUtil.isNullOrEmpty(sqlText)) continue;
                    tmpTextQuery.setExpressionText(sqlText);

                    Set<String> idList = tmpTextQuery.getParameterIDList();
                    for (String srcParamId : sourceParameter.getChildren())
                    {
                        if (idList.contains(srcParamId))
                        {
                            // A parameter is added once, at its first matching reference; found
                            // then skips its other expressions.
                            ret.add(param.getId());
                            found = true;
                            break;
                        }
                    }
                    if (found) break;
                }
            }
            return ret;
        }
        return ret;
    }

    public ArrayList<ArrayList<String>> getOlapParamDefaultValue(IParameter param)
    {
        return null;
    }

    @Override
    public void setParamCurrentValueFromDefaultValue(IParameter param)
    {
    }

    /**
     * 根据树参数的关键字搜索树值
     */
    public ArrayList<ArrayList<String>> searchTreeParamValueByKeyword(IParameter param, String parentField,
                                                                      String keyword)
    {
        // Searches a tree parameter's standby values whose display text contains the keyword and
        // returns [value, display] rows. Only tree component types are accepted.
        final ReportParameterBO paramBO = (ReportParameterBO) param;
        SimpleReportBO reportStructure = paramBO.report;

        boolean isTreeParam = paramBO.getComponentType().equals(ComponentType.DROPDOWNTREE)
                || paramBO.getComponentType().equals(ComponentType.TREEDIALOG);
        if (!isTreeParam)
        {
            throw new BOFException(GaltaNorErrorCode.PARAM_TYPE_ERROR);
        }
        if (keyword != null)
        {
            keyword = keyword.replaceAll("%", "\\%");
        }

        GridData gridData = null;
        final String sql;
        switch (paramBO.getStandByType())
        {
            case SQL:
                // This path expands the standby SQL with runTextQuery, while the other lookups use
                // runRawSqlQuery.
                sql = reportStructure.getBusinessView().runTextQuery(panel.getParamValues(),
                        paramBO.getStandByValue());
                final JSONObject json = new JSONObject(paramBO.getComponentDefine());
                final ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);
                // The parent field name is checked here because getSqlTreeParamGridData builds its
                // SQL by joining strings.
                gridData = getSqlTreeParamGridData(paramBO, paramCombo, fieldName(parentField), keyword, sql);
                break;
            case CONSTLIST:
                gridData = new ConstParamValue(paramBO.getStandByValue());
                // Constant and function sources are filtered in memory on their second column, not
                // by the database.
                gridData = filterCellDataByKeyword(gridData, keyword);
                break;
            case FUNC:
                try
                {
                    final ParamFunction pf = (ParamFunction) Class.forName("com.galtanor.expression.function."
                            + paramBO.getStandByValue()).newInstance();
                    gridData = pf.getGridData();
                    gridData = filterCellDataByKeyword(gridData, keyword);
                }
                catch (Exception e)
                {
                    log.error(e.getMessage(), e);
                    return null;
                }
                break;
            default:
                return null;
        }

        // getSqlTreeParamGridData returns null when the tree has no root values, so the search
        // yields null, not an empty list.
        if (gridData == null) return null;
        final ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

        // This header matching and row conversion repeat getParamStandbyValue on the filtered
        // grid.
        if (paramBO.getComponentType().equals(ComponentType.COMBOBOX)
                || paramBO.getComponentType().equals(ComponentType.DROPDOWNTREE)
                || paramBO.getComponentType().equals(ComponentType.LISTDIALOG)
                || paramBO.getComponentType().equals(ComponentType.TREEDIALOG))
        {
            final JSONObject json = new JSONObject(paramBO.getComponentDefine());
            final ParamComboBean paramCombo = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);

            List<String> tmpHeaders = gridData.getStringHeaders();
            int aliasIndex = -1;
            int valueIndex = -1;

            for (int i = 0; i < tmpHeaders.size(); i++)
            {
                final String tmpHeader = tmpHeaders.get(i);
                if (tmpHeader == null) continue;
                if (tmpHeader.equalsIgnoreCase(paramCombo.getStandby_alias()))
                {
                    aliasIndex = i;
                }
                if (tmpHeader.equalsIgnoreCase(paramCombo.getStandby_value()))
                {
                    valueIndex = i;
                }
            }

            if (valueIndex < 0) valueIndex = aliasIndex;//alias column as value
            if (valueIndex < 0)
            {   //no matching header: first column value, second alias
                valueIndex = 0;
                aliasIndex = 1;
            }

            int rows = gridData.getRowsCount();

            for (int i = 0; i < rows; i++)
            {
                final ArrayList<String> c_data = new ArrayList<String>();
                CellData cd = gridData.get(i, valueIndex);

                //double -> integer, for Oracle
                final DBType dbType = paramBO.getDataSource().getDriverType();
                if((dbType.equals(DBType.ORACLE)||dbType.equals(DBType.ORACLE_OCI)) &&
                        paramBO.getType().equals(ValueType.INTEGER) &&
                        cd.getType().equals(ValueType.DOUBLE) ){
                    cd.setType(paramBO.getType());
                }

                c_data.add(ClientReportService.getInstance().cellDataToString(cd));
                c_data.add(gridData.get(i, aliasIndex < 0 ? valueIndex : aliasIndex).getDisplayValue());
                data.add(c_data);
            }
        }

        return data;
    }

    /**
     * 执行参数sql表达式，并根据关键字过滤结果集
     */
    private GridData getSqlTreeParamGridData(ReportParameterBO paramBO, ParamComboBean paramCombo,
                                             String parentField, String keyword, String sql)
    {

        // Builds the keyword-search SQL for each database type. It returns rows of value and
        // alias, with the parent column dropped.
        boolean isStr = paramBO.getType() == ValueType.STRING;
        final DBType dbType = paramBO.getDataSource().getDriverType();
        StringBuilder sb = new StringBuilder();
        // Root IDs are the first element of each root row. Getting them runs the root lookup,
        // including its child probe when checkChild is on.
        ArrayList<ArrayList<String>> rootValue = getParamRootValue(paramBO);
        final Set<String> rootValues = new HashSet<String>();
        if (rootValue != null)
        {
            for (ArrayList<String> values : rootValue)
            {
                rootValues.add(values.get(0));
            }
        }

        // Without any root ID no row can be placed under a root, so the search is abandoned.
        if (rootValues.size() == 0) return null;

        // INFORMIX writes the filtered rows into FQIfxTemp and reads value, alias and parent back
        // from it. Rows not under a root are then removed by walking parent links in Java.
        if (dbType.equals(DBType.INFORMIX) ) {
            sb.append(sql);
            sb.append(" where ");
            sb.append(paramCombo.getStandby_alias());
            sb.append(" like '%").append(escapeSqlString(keyword)).append("%'");
            sb.append(" into temp FQIfxTemp;select ");
            sb.append(paramCombo.getStandby_value()).append(",");
            sb.append(paramCombo.getStandby_alias()).append(",");
            sb.append(parentField);
            sb.append(" from FQIfxTemp");
            //去掉不在根节点之下的数据
            GridData gridData = getSQLResult(paramBO.getDataSource().getId(), sb.toString());
            return filterCellDataByRootValue(paramBO, paramCombo, parentField, sql, gridData, rootValues);
        }else if(dbType.equals(DBType.ORACLE) || dbType.equals(DBType.ORACLE_OCI) ){
            // Oracle's hierarchical query does the root filtering in the database. For roots {1,
            // 2} it builds: select id,name from (...) T where name like '%kw%' start with (pid=1
            // or pid=2) connect by prior id=pid. String parameters get quoted, escaped values.
            sb.append("select ");
            sb.append(paramCombo.getStandby_value()).append(",");
            sb.append(paramCombo.getStandby_alias());
            sb.append(" from (").append(sql).append(") T where ");
            sb.append(paramCombo.getStandby_alias());
            sb.append(" like '%").append(escapeSqlString(keyword)).append("%'");
            sb.append(" start with (");
            int c = 0;
            for (String rtValue : rootValues)
            {
                if (c > 0) sb.append(" or ");
                sb.append(parentField).append("=");
                if (isStr) sb.append("'");
                // Numeric root IDs are written without quotes or escaping, as the root query
                // returned them.
                sb.append(isStr ? escapeSqlString(rtValue) : rtValue);
                if (isStr) sb.append("'");
                c++;
            }
            sb.append(") connect by prior ");
            sb.append(paramCombo.getStandby_value()).append("=");
            sb.append(parentField);
            return getSQLResult(paramBO.getDataSource().getId(), sb.toString());
        }else {
            // Other databases select value, alias and parent, sorted by parent.
            // filterCellDataByRootValue then removes rows not under a root and drops the parent
            // column.
            sb.append("select ");
            sb.append(paramCombo.getStandby_value()).append(",");
            sb.append(paramCombo.getStandby_alias()).append(",");
            sb.append(parentField);
            sb.append(" from (").append(sql).append(") T where ");
            sb.append(paramCombo.getStandby_alias());
            sb.append(" like '%").append(escapeSqlString(keyword)).append("%'");
            sb.append(" order by ").append(parentField);
            //去掉不在根节点之下的数据
            GridData gridData = getSQLResult(paramBO.getDataSource().getId(), sb.toString());
            return filterCellDataByRootValue(paramBO, paramCombo, parentField, sql, gridData, rootValues);
        }
    }

    /**
     * 去除不在根节点之下的数据，并去掉父级字段列
     */
    private GridData filterCellDataByRootValue(ReportParameterBO paramBO, ParamComboBean paramCombo, String parentField,
                                               String sql, GridData gridData, Set<String> rootValues)
    {

        // Keeps rows that are root nodes or that descend from one. The parent column is expected
        // third, and the result keeps every column except the last.
        if (gridData == null || gridData.getData() == null)
        {
            return gridData;
        }

        List<List<CellData>> cellData = gridData.getData();
        int rows = cellData.size();
        Set<String> validValues = new HashSet<String>();
        Set<String> invalidValues = new HashSet<String>();
        //逆序遍历以便按下标删除
        for (int i = rows - 1; i > -1; i--)
        {
            if (!rootValues.contains(cellData.get(i).get(0).getDisplayValue()))
            {
                String value = cellData.get(i).get(2).getDisplayValue();
                boolean valid = isValidValue(paramBO, paramCombo.getStandby_value(), parentField, sql, value,
                        rootValues, validValues, invalidValues);
                if (!valid) cellData.remove(i);
            }
        }
        gridData.setData(cellData);
        rows = gridData.getRowsCount();
        int cols = gridData.getColumnsCount() - 1;//移除parentField列的数据
        // The sub-grid drops the last column, which the non-Oracle SQL above always fills with the
        // parent field.
        return gridData.getSubGridData(0, rows, 0, cols);
    }

    /**
     * 是否是有效的值(值是否能在祖先节点下)
     */
    private boolean isValidValue(ReportParameterBO paramBO, String valueField, String parentField,
                                 String sql, String value, Set<String> rootValues, Set<String> validValues,
                                 Set<String> invalidValues)
    {

        // Walks up from value one parent at a time until it reaches a root or a known-valid node
        // (valid), or a known-invalid node or a missing row (invalid).
        if (value == null) return false;
        if (validValues.contains(value)) return true;
        if (invalidValues.contains(value)) return false;
        boolean result = false;
        boolean isStr = paramBO.getType() == ValueType.STRING;
        GridData gridData = null;
        final ArrayList<String> valueList = new ArrayList<String>();

        while (value != null && !result)
        {
            valueList.add(value);
            //在祖先节点之下找到
            if (rootValues.contains(value) || validValues.contains(value))
            {
                result = true;
                break;
            } else if (invalidValues.contains(value))
            {
                break;
            }

            StringBuilder sb = new StringBuilder();
            // Looks up the row whose value column equals the current value, selecting value and
            // parent, so column 1 of the first result row is the next ancestor.
            if (paramBO.getDataSource().getDriverType().equals(DBType.INFORMIX))
            {
                sb.append(sql);
                sb.append(" where ").append(valueField).append("=");
                if (isStr) sb.append("'");
                sb.append(isStr ? escapeSqlString(value) : value);
                if (isStr) sb.append("'");

                sb.append(" into temp FQIfxTemp;select ");
                sb.append(valueField).append(",");
                sb.append(parentField);
                sb.append(" from FQIfxTemp");
            } else
            {
                sb.append("select ");
                sb.append(valueField).append(",");
                sb.append(parentField);
                sb.append(" from (").append(sql).append(") T where ");
                sb.append(valueField).append("=");
                if (isStr) sb.append("'");
                sb.append(isStr ? escapeSqlString(value) : value);
                if (isStr) sb.append("'");
            }

            gridData = getSQLResult(paramBO.getDataSource().getId(), sb.toString());
            // No matching row means the chain ends outside every root, so the value is invalid.
            if (gridData == null || gridData.getRowsCount() == 0)
            {
                break;
            }
            value = ClientReportService.getInstance().cellDataToString(gridData.get(0, 1));
        }

        if (result)
        {
            // Every value visited is cached with the same verdict, so later rows that share part
            // of the chain are answered without any query.
            validValues.addAll(valueList);
        } else
        {
            invalidValues.addAll(valueList);
        }

        return result;
    }

    /**
     * 根据关键字检索查询可能的结果
     */
    private GridData filterCellDataByKeyword(GridData gridData, String keyword)
    {
        // Removes, in place, every row whose second column does not contain the keyword as an
        // exact-case substring; rows with a null display value are removed too.
        if (gridData == null || gridData.getData() == null)
        {
            return gridData;
        }

        List<List<CellData>> cellData = gridData.getData();
        int rows = cellData.size();
        // Going from the last row to the first lets remove(i) run without shifting rows that have
        // not been checked yet.
        for (int i = rows - 1; i > -1; i--)
        {
            String value = cellData.get(i).get(1).getDisplayValue();
            if (value == null || value.indexOf(keyword) == -1) cellData.remove(i);
        }
        gridData.setData(cellData);

        return gridData;
    }

    public ArrayList<ArrayList<String>> searchOlapParamValue(IParameter param,
                                                             Object filter, int from, int size)
    {
        // Search for OLAP parameters is not served here; it always answers null.
        return null;
    }


}
