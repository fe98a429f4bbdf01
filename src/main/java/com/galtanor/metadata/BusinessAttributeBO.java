/*
 * Wraps a stored business attribute record together with an Expression parsed once from the
 * record's expression text. The SQL, related fields, table ids and parameters all come from that
 * expression. Name, data type and the grouping and build-SQL flags come from the record. Instances
 * are built from an id, a record, or an XML element whose "id" attribute is loaded before the base
 * class reads the element's basic info.
 */
package com.galtanor.metadata;

import bof.BOFException;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.expression.Expression;
import com.galtanor.expression.ParamValue;
import com.galtanor.repository.BusinessAttribute;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.IField;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.FieldType;
import com.galtanor.util.SQLPartType;
import com.galtanor.util.TakePartInGroup;

import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BusinessAttributeBO extends AbstractFieldBO implements
        ITakePartInGroup {

    /**
     * Parsed at construction from the record's expression text. Parameter values set later are
     * pushed into this one object.
     */
    private Expression expression = null;
    private BusinessAttribute basicField = null;

    /**
     * Throws BOFException with the field-not-exist code and the id in its detail when the DAO load
     * returns null, so a constructed instance always has a record.
     */
    public BusinessAttributeBO(String ID) {
        BusinessAttribute tmp = (BusinessAttribute) GaltaNorDAOFactory.getBusinessAttributeDAO()
                .load(ID);
        if (tmp != null) {
            this.basicField = tmp;
            this.expression = new Expression(tmp.getExpressionText());
        } else
            throw new BOFException(
                    GaltaNorErrorCode.BUSINESSVIEW_RUNTIME_FIELD_NOT_EXSIST)
                    .setDetail("查询字段ID:" + ID);
    }

    public Expression getExpression() {
        return this.expression;
    }

    /**
     * The record is used at once to read its expression text, so it must not be null.
     */
    public BusinessAttributeBO(BusinessAttribute field) {
        this.basicField = field;
        this.expression = new Expression(field.getExpressionText());
    }

    public BusinessAttributeBO(Element node) {
        // Chains to the id constructor, so an unknown id throws before loadBasicInfoFromXml runs.
        this(node.getAttribute("id"));
        loadBasicInfoFromXml(node);
    }

    public SQLPart getSQLPart() {
        // Takes the expression's SQL text and re-wraps it as SQLFIELD, whatever part type the
        // expression itself reports.
        String sqlStr = this.expression.getSQLPart().getSqlStr();
        SQLPart rtn = new SQLPart(SQLPartType.SQLFIELD, sqlStr);
        return rtn;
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
    public Element getXmlNode(Document doc) {
        // Writes only the basic node from the base class. The expression is not written, because
        // it is reloaded by id.
        Element rtn = getBasicXmlNode(doc);
        return rtn;
    }

    @Override
    public AbstractTable getTable() {
        // The owning table is found through the runtime context's inner tables, using the first
        // table id from the base class.
        return MetaDataRuntimeContext.getMetaDataRuntimeContext()
                .searchInnerTable(getFirstTableID());
    }

    @Override
    public Set<String> getParameterIDs() {
        return this.expression.getParameterIDs();
    }

    @Override
    public void setParametersValue(HashMap<String, ParamValue> parametersValue) {
        // Values go into the shared expression, so they affect later getSQLPart results.
        this.expression.setParametersValue(parametersValue);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.BUSINESS_ATTRIBUTE;
    }

    public ValueType getDataType() {
        return basicField.getDataType();
    }

    @Override
    protected IField getField() {
        return this.basicField;
    }

    @Override
    public String getId() {
        return basicField.getId();
    }

    public String getName() {
        return basicField.getName();
    }

    public TakePartInGroup getIsInGroup() {
        return basicField.getIsInGroup();
    }

    public boolean getIsBuildSql() {
        return basicField.getIsBuildSql();
    }
}
