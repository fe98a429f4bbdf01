/*
 * Base for wrappers around a DOM element: subclasses read and edit the element held in elem, toXml
 * and toString serialise it through XmlUtility.save, and toElement returns that same element, so
 * edits made through it show up in every later serialisation. Shared attribute names sit here as
 * constants.
 */
package com.galtanor.report;

import bof.util.XmlUtility;

import org.w3c.dom.Element;

public abstract class XmlObject {

	public static final String EL_FIELD = "field";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_ID = "id";
	public static final String ATTR_FIELD_ID = "field-id";
	public static final String ATTR_OPERATOR = "operator";
	public static final String ATTR_VALUE = "value";
	public static final String ATTR_DISPLAYVALUE = "display-value";
	public static final String ATTR_VALUE_TYPE = "value-type";
	public static final String ATTR_ALIAS = "alias";
	public static final String ATTR_DESC = "desc";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_AGGREGATE_METHOD = "aggregate-method";
	protected Element elem;

	protected XmlObject(Element elem) {
		this.elem = elem;
	}

	public String toXml() {
		return XmlUtility.save(elem);
	}

	@Override
	public String toString() {
		return toXml();
	}
	
	public Element toElement() {
		return elem;
	}
}
