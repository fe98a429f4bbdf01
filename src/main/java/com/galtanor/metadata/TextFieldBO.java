/*
 * A field made only of a column name from a text query's output, with no table, parameters,
 * related fields or XML form. Its SQL is the name itself as a raw SQL string, and its data type is
 * always string.
 */
package com.galtanor.metadata;

import bof.util.ValueType;

import com.galtanor.expression.ParamValue;
import com.galtanor.repository.IField;
import com.galtanor.util.AggregateMethod;
import com.galtanor.util.FieldType;
import com.galtanor.util.SQLPartType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TextFieldBO extends AbstractFieldBO {
	private String fieldName;

	public TextFieldBO(String fieldName) {
		this.fieldName = fieldName;
		// The alias starts equal to the name; TextQuery then sets the parsed alias.
		this.alias = fieldName;
		this.dataFormat = "";
		this.aggregateMethod = AggregateMethod.NULL;
		this.desc = "";
	}

	@Override
	protected IField getField() {
		return null;
	}

	@Override
	public String getTempID() {
		return fieldName;
	}

	@Override
	public String getId() {
		return FieldType.TEXT_FIELD.name() + "." + fieldName;
	}

	@Override
	public Set<String> getParameterIDs() {
		return new HashSet<String>();
	}

	@Override
	public void setParametersValue(HashMap<String, ParamValue> parametersValue) {
	}

	@Override
	public Set<AbstractFieldBO> getRelatedFields() {
		return new HashSet<AbstractFieldBO>();
	}

	/**
	 * Returns no tables, so these fields add nothing to a table link graph's direct tables.
	 */
	@Override
	public Set<String> getTableIDs() {
		return new HashSet<String>();
	}

	@Override
	public AbstractTable getTable() {
		return null;
	}

	@Override
	public Element getXmlNode(Document doc) {
		return null;
	}

	@Override
	public FieldType getFieldType() {
		return FieldType.TEXT_FIELD;
	}

	public SQLPart getSQLPart() {
		return new SQLPart(SQLPartType.SQLSTR, fieldName);
	}

	public String getName() {
		return fieldName;
	}

	public ValueType getDataType() {
		return ValueType.STRING;
	}
}
