/*
 * Wraps a field format XML element and adds no behavior beyond XmlObject.
 */
package com.galtanor.report;

import org.w3c.dom.Element;

public class FieldFormat extends XmlObject {
	public FieldFormat(Element elem) {
		super(elem);
	}
}
