/*
 * Base for condition wrappers over an XML element; modify notifies the optional Modifier and does
 * nothing when none is set.
 */
package com.galtanor.report;

import org.w3c.dom.Element;

public class Conditionable extends XmlObject {
	protected Modifier modifier;

	public void setModifier(Modifier modifier) {
		this.modifier = modifier;
	}

	public Conditionable(Element elem) {
		super(elem);
	}

	public void modify(){
		if(this.modifier != null){
			this.modifier.modify();
		}
	}
}
