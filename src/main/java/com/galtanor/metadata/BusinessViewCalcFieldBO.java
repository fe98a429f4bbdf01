/*
 * Holds a calculated field defined inside a business view: its own name, expression, data type,
 * condition, grouping flag and a build-SQL flag. It is built either from a view id and a name, to
 * be filled through the setters, or from an XML element. getXmlNode writes it back using the same
 * attribute names. SQL, related fields, table ids and parameters all come from the Expression, and
 * the id is derived when none is stored.
 */
package com.galtanor.metadata;

import bof.util.JSONFields;
import bof.util.ValueType;

import com.galtanor.expression.Expression;
import com.galtanor.expression.ParamValue;
import com.galtanor.repository.IField;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.FieldType;
import com.galtanor.util.TakePartInGroup;

import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@JSONFields(fields = { "aggregateMethod", "id", "name", "alias", "desc",
        "dataFormat", "dataType", "fieldType", "isInGroup", "expressionText",
        "condition", "buildSql" })
public class BusinessViewCalcFieldBO extends AbstractFieldBO implements
        ITakePartInGroup {
    // Same text the constructor and getXmlNode use as a literal for the grouping attribute.
    public static final String ATTR_TAKE_PART_IN_GROUP = "take-part-in-group";
    public static final String ATTR_BUILD_SQL = "buildSql";

    private String ID;
    private String businessViewID;
    private String name;
    private Expression expression;
    private ValueType dataType;
    private String condition;

    private TakePartInGroup takePartInGroup;

    // Defaults to true. Only the exact attribute value "false" turns it off, and getXmlNode writes
    // the attribute only when it is false, so a round trip keeps the value.
    private boolean buildSql = true;

    @Override
    public String getId() {
        // With no stored id, one is built and cached: view "V1" and name "profit" give
        // "BizViewCalcField.V1.profit". Because it is cached, a later setName does not change it.
        if (ID == null || "".equals(ID.trim())) {
            this.ID = BusinessViewCalcFieldBO.ID_PREFIX + "."
                    + this.businessViewID + "." + name;
        }
        return ID;
    }

    public static final String ID_PREFIX = "BizViewCalcField";

    // Leaves expression, dataType and takePartInGroup null. getXmlNode and the expression-based
    // methods dereference them, so setExpressionText, setDataType and setIsInGroup must be called
    // first.
    public BusinessViewCalcFieldBO(String businessViewID, String name) {
        this.businessViewID = businessViewID;
        this.name = name;
    }

    public BusinessViewCalcFieldBO(Element node) {
        // The base class reads the element first, then alias, desc and dataFormat are set again
        // straight from the element's attributes. businessViewID is not set here, so the id comes
        // from the "id" attribute.
        loadBasicInfoFromXml(node);
        this.ID = node.getAttribute("id");
        this.name = node.getAttribute("name");
        this.alias = node.getAttribute("alias");
        this.desc = node.getAttribute("desc");
        this.expression = new Expression(node.getAttribute("expr-text"));
        this.dataType = ValueType.valueOf(node.getAttribute("data-type"));
        this.dataFormat = node.getAttribute("data-format");
        this.condition = node.getAttribute("condition");
        this.takePartInGroup = TakePartInGroup.valueOf(node
                .getAttribute("take-part-in-group"));

        if ("false".equals(node.getAttribute(BusinessViewCalcFieldBO.ATTR_BUILD_SQL))) {
            this.buildSql = false;
        }
    }

    @Override
    public Element getXmlNode(Document doc) {
        Element rtn = getBasicXmlNode(doc);
        rtn.setAttribute("name", this.getName());
        // "type" is written for readers of the node; the element constructor does not read it.
        rtn.setAttribute("type", FieldType.BUSINESSVIEW_CALC_FIELD.toString());
        rtn.setAttribute("expr-text", this.expression.getExpressionText());
        rtn.setAttribute("data-type", this.getDataType().toString());
        rtn.setAttribute("take-part-in-group", takePartInGroup.toString());
        rtn.setAttribute("condition", condition);
        if (!buildSql) {
            rtn.setAttribute(BusinessViewCalcFieldBO.ATTR_BUILD_SQL, "false");
        }
        return rtn;
    }

    @Override
    public Set<String> getParameterIDs() {
        return this.expression.getParameterIDs();
    }

    @Override
    public void setParametersValue(HashMap<String, ParamValue> parametersValue) {
        this.expression.setParametersValue(parametersValue);
    }

    @Override
    public Set<AbstractFieldBO> getRelatedFields() {
        return this.expression.getRelatedFields();
    }

    @Override
    public Set<String> getTableIDs() {
        return this.expression.getRelatedTableIDs();
    }

    @Override
    public AbstractTable getTable() {
        return MetaDataRuntimeContext.getMetaDataRuntimeContext()
                .searchInnerTable(getFirstTableID());
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.BUSINESSVIEW_CALC_FIELD;
    }

    @Override
    public String getDataFormat() {
        return dataFormat;
    }

    public SQLPart getSQLPart() {
        return this.expression.getSQLPart();
    }

    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        // Falls back to the name only on null. A field read from XML without an alias attribute
        // gets the empty string from DOM getAttribute, and that empty string is returned.
        if (alias == null) {
            return getName();
        }
        return alias;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public void setId(String id) {
        // The id can't be assigned; it comes only from XML or from derivation in getId.
        return;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpressionText(String expText) {
        // Replaces the Expression object, so parameter values set on the previous one are not
        // carried over.
        this.expression = new Expression(expText);
    }

    @Override
    public void setDataFormat(String format) {
        this.dataFormat = format;
    }

    public void setDataType(ValueType dataType) {
        this.dataType = dataType;
    }

    public ValueType getDataType() {
        return dataType;
    }

    public void setIsInGroup(TakePartInGroup takePartInGroup) {
        this.takePartInGroup = takePartInGroup;
    }

    public TakePartInGroup getIsInGroup() {
        return takePartInGroup;
    }

    public String getExpressionText() {
        return this.getExpression().getExpressionText();
    }

    @Override
    protected IField getField() {
        // Returns this object itself rather than a separate repository record.
        return this;
    }


    public boolean isBuildSql() {
        return buildSql;
    }


    public void setBuildSql(boolean buildSql) {
        this.buildSql = buildSql;
    }

}
