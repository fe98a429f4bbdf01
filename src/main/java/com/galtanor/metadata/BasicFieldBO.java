/*
 * Field object backed by a stored physical column, a BasicField. It can be built from a field id
 * loaded through the DAO, from an already loaded BasicField, or from an XML field element whose id
 * is loaded before its overrides are applied. Its SQL fragment qualifies the column name with its
 * table's temp id. It counts only itself as a related field, only its own table as a table, and
 * has no parameters. Its getters treat empty overrides like null ones.
 */
package com.galtanor.metadata;

import bof.BOFException;
import bof.util.StringUtil;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.expression.ParamValue;
import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.IField;
import com.galtanor.util.FieldType;
import com.galtanor.util.SQLPartType;
import com.galtanor.util.SessionUUIDGenerator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BasicFieldBO extends AbstractFieldBO {
	private static final long serialVersionUID = -589680020343870069L;
	private static final String VERSION = "$Revision: 1.6 $";
	private BasicField basicField;

	@Override
	protected IField getField() {
		return this.basicField;
	}

	public BasicFieldBO(String fieldId) {
		BasicField field = (BasicField) GaltaNorDAOFactory.getBasicFieldDAO()
		.load(fieldId);
		if (field != null) {
			this.basicField = field;
		} else {
			// An unknown id throws instead of leaving basicField null, and the error detail
			// carries the id.
			throw new BOFException(
					GaltaNorErrorCode.BUSINESSVIEW_RUNTIME_FIELD_NOT_EXSIST)
			.setDetail("字段ID:"
					+ fieldId);
		}
	}

	public BasicFieldBO(BasicField field) {
		this.basicField = field;
	}

	public BasicFieldBO(Element node) {
		// The id is resolved through the DAO first, so an unknown id throws before any override is
		// read.
		this(node.getAttribute("id"));
		loadBasicInfoFromXml(node);
	}

	private BasicTable getBasicTable() {
		return this.basicField.getTable();
	}

	public SQLPart getSQLPart() {
		// Example: table id T and column AMOUNT give buildTableTempID(T) + ".AMOUNT".
		String sqlStr = SessionUUIDGenerator.buildTableTempID(getBasicTable()
				.getId())
				+ "." + getField().getName();
		SQLPart sqlPart = new SQLPart(SQLPartType.SQLFIELD, sqlStr);

		return sqlPart;
	}

	public Set<AbstractFieldBO> getRelatedFields() {
		// A basic field relates only to itself.
		Set relatedFieldSet = new HashSet();
		relatedFieldSet.add(this);
		return relatedFieldSet;
	}

	public Set<String> getTableIDs() {
		Set<String> tableIDset = new HashSet();
		tableIDset.add(getBasicTable().getId());
		return tableIDset;
	}

	public Element getXmlNode(Document doc) {
		Element el = getBasicXmlNode(doc);
		return el;
	}

	public AbstractTable getTable() {
		// A new BasicTableBO is built from the table id on every call.
		BasicTableBO table = new BasicTableBO(getBasicTable().getId());
		return table;
	}

	public FieldType getFieldType() {
		return FieldType.BASIC_FIELD;
	}

	/**
	 * There are no parameters, so nothing is stored.
	 */
	public void setParametersValue(HashMap<String, ParamValue> parametersValue) {
	}

	public HashSet getParameterIDs() {
		return new HashSet();
	}

	public ValueType getDataType() {
		return this.basicField.getDataType();
	}

	public String getId() {
		return this.basicField.getId();
	}

	public String getAlias() {
		// Unlike the base getter, an empty-string override also falls back. An alias of "" returns
		// the stored field's alias.
		if (StringUtil.isNullOrEmpty(super.getAlias())) {
			return this.basicField.getAlias();
		}
		return super.getAlias();
	}

	public String getDesc() {
		if (StringUtil.isNullOrEmpty(super.getDesc())) {
			return this.basicField.getDesc();
		}
		return super.getDesc();
	}

	public String getDataFormat() {
		if (StringUtil.isNullOrEmpty(super.getDataFormat())) {
			return this.basicField.getDataFormat();
		}
		return super.getDataFormat();
	}

	public String getName() {
		return this.basicField.getName();
	}
}
