/*
 * Wraps one stored calculated field record and the Expression parsed from its expression text.
 * Construction loads the record through the calc field DAO by id, or takes a record directly, and
 * in both cases parses the expression at once. The XML constructor loads by the node's id
 * attribute and then applies the node's basic info. SQL text, related table ids, parameter ids and
 * related fields all come from that Expression, while name, data type and grouping flags are read
 * from the record.
 */
package com.galtanor.metadata;

import bof.BOFException;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.expression.Expression;
import com.galtanor.expression.ParamValue;
import com.galtanor.repository.CalcField;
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

/**
 * 计算字段业务逻辑对象
 * 
 */
public class CalcFieldBO extends AbstractFieldBO implements ITakePartInGroup {

	private static final long serialVersionUID = 3246186780718969890L;

	public CalcField basicField;

	private Expression expression = null;

	// 从xml节点载入一个字段
	public CalcFieldBO(Element node) {
		// The id attribute must name a stored record, otherwise the id constructor throws before
		// any XML info is applied.
		this(node.getAttribute("id"));

		loadBasicInfoFromXml(node);
	}

	// 按ID生成字段
	public CalcFieldBO(String ID) {
		CalcField tmp = (CalcField) GaltaNorDAOFactory.getCalcFieldDAO()
				.load(ID);
		if (tmp != null) {
			basicField = tmp;
			expression = new Expression(tmp.getExpression());
		} else {
			// Thrown with the requested id in the detail, so the message shows which field was
			// missing.
			throw new BOFException(
					GaltaNorErrorCode.BUSINESSVIEW_RUNTIME_FIELD_NOT_EXSIST)
					.setDetail("自定义字段ID:" + ID);
		}

	}

	public CalcFieldBO(CalcField field) {
		basicField = field;
		expression = new Expression(field.getExpression());
	}

	/**
	 * Takes only the SQL string from the expression's part and wraps it as a SQLFIELD part.
	 */
	public SQLPart getSQLPart() {
		String sqlStr = this.expression.getSQLPart().getSqlStr();
		SQLPart rtn = new SQLPart(SQLPartType.SQLFIELD, sqlStr);
		return rtn;
	}

	@Override
	public Set<String> getTableIDs() {
		return expression.getRelatedTableIDs();
	}

	@Override
	public Element getXmlNode(Document doc) {
		Element rtn = getBasicXmlNode(doc);

		return rtn;
	}

	@Override
	public AbstractTable getTable() {
		// Only the first related table id is used to search the runtime context's inner tables.
		return MetaDataRuntimeContext.getMetaDataRuntimeContext()
				.searchInnerTable(getFirstTableID());
	}

	@Override
	public Set<String> getParameterIDs() {
		Set<String> rtn = this.expression.getParameterIDs();
		return rtn;
	}

	@Override
	public void setParametersValue(HashMap<String, ParamValue> parametersValue) {
		expression.setParametersValue(parametersValue);
	}

	@Override
	public String getId() {
		return basicField.getId();
	}

	@Override
	public Set<AbstractFieldBO> getRelatedFields() {
		return expression.getRelatedFields();
	}

	@Override
	public FieldType getFieldType() {
		return FieldType.CALC_FIELD;
	}

	public String getName() {
		return basicField.getName();
	}

	public ValueType getDataType() {
		return basicField.getDataType();
	}

	public Expression getExpression() {
		return expression;
	}

	@Override
	protected IField getField() {
		return basicField;
	}

	public TakePartInGroup getIsInGroup() {

		return this.basicField.getIsInGroup();
	}

	public boolean getIsBuildSql() {

		return basicField.getIsBuildSql();
	}
}
