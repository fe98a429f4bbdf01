/*
 * Gives typed access to the type, field-id, operator and value attributes of one condition
 * element. Every setter calls modify first, so an attached Modifier is notified before the
 * attribute changes.
 */
package com.galtanor.report;

import org.w3c.dom.Element;

public class Condition extends Conditionable {
	public static final String TYPE_SQL = "sql";
	public static final String TYPE_SIMPLE = "simple";

	public Condition(Element elem) {
		super(elem);
	}

	public String getType() {
		return elem.getAttribute("type");
	}

	public void setType(String conditonType) {
		this.modify();
		elem.setAttribute("type", conditonType);
	}

	public String getFieldId() {
		return elem.getAttribute("field-id");
	}

	public void setFieldId(String fieldId) {
		this.modify();
		elem.setAttribute("field-id", fieldId);
	}

	public String getOperator() {
		return elem.getAttribute("operator");
	}

	public void setOperator(String operator) {
		this.modify();
		elem.setAttribute("operator", operator);
	}

	/**
	 * A null result means the attribute is absent, which differs from a value attribute holding an
	 * empty string.
	 */
	public String getValue() {
		return elem.hasAttribute("value") ? elem.getAttribute("value") : null;
	}

	/**
	 * Passing null removes the attribute, so getValue returns null again afterwards.
	 */
	public void setValue(String value) {
		this.modify();
		if(value != null){
			elem.setAttribute("value", value);
		}
		else{
			elem.removeAttribute("value");
		}
	}
}
