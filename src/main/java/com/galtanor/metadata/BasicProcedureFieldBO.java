/*
 * Field object backed by a stored procedure field. It can be loaded by id, which throws when the
 * record is absent, taken from an entity, or read from XML with overrides applied. It reports no
 * tables, related fields or parameters, returns no table and gives a null SQL fragment. This
 * leaves the base class's overrides and XML handling as its working behaviour.
 */
package com.galtanor.metadata;

import bof.BOFException;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.expression.ParamValue;
import com.galtanor.repository.BasicProcedureField;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.IField;
import com.galtanor.util.FieldType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BasicProcedureFieldBO extends AbstractFieldBO {
	private BasicProcedureField procField;

	public BasicProcedureFieldBO(BasicProcedureField procField) {
		this.procField = procField;
	}

	public BasicProcedureFieldBO(Element node) {
		this(node.getAttribute("id"));
		loadBasicInfoFromXml(node);
	}

	public BasicProcedureFieldBO(String id) {
		this.procField = ((BasicProcedureField) GaltaNorDAOFactory
				.getBasicProcedureFieldDAO().load(id));
		// Unlike BasicFieldBO, the error carries no detail text with the id.
		if (this.procField == null)
			throw new BOFException(
					GaltaNorErrorCode.BUSINESSVIEW_RUNTIME_FIELD_NOT_EXSIST);
	}

	protected IField getField() {
		return this.procField;
	}

	public FieldType getFieldType() {
		return FieldType.PROC_FIELD;
	}

	public String getId() {
		return this.procField.getId();
	}

	public Set<String> getParameterIDs() {
		return new HashSet();
	}

	public Set<AbstractFieldBO> getRelatedFields() {
		// Empty, whereas BasicFieldBO counts itself as a related field.
		return new HashSet();
	}

	public AbstractTable getTable() {
		return null;
	}

	public Set<String> getTableIDs() {
		return new HashSet();
	}

	public Element getXmlNode(Document doc) {
		return getBasicXmlNode(doc);
	}

	public void setParametersValue(HashMap<String, ParamValue> parametersValue) {
	}

	public SQLPart getSQLPart() {
		return null;
	}

	public ValueType getDataType() {
		return this.procField.getDataType();
	}

	public String getName() {
		return this.procField.getName();
	}
}
