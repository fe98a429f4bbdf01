/*
 * Holds one subtotal value column, an id paired with an aggregate method, read from a y element
 * with id and type attributes; saveToXml writes type.name(), so the output parses again through
 * AggregateMethod.valueOf.
 */
package com.galtanor.report;

import com.galtanor.util.AggregateMethod;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SubtotalFieldDefine {
	private static final String EL_Y = "y";
	private static final String ATTR_ID = "id";
	private static final String ATTR_TYPE = "type";
	
	private String id;
	private AggregateMethod type;
	
	public SubtotalFieldDefine() {
	}
	
	/**
	 * A missing or unrecognised type attribute makes valueOf throw IllegalArgumentException.
	 */
	public SubtotalFieldDefine(Element node) {
		id = node.getAttribute(ATTR_ID);
		type = AggregateMethod.valueOf(node.getAttribute(ATTR_TYPE));
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public AggregateMethod getType() {
		return type;
	}
	
	public void setType(AggregateMethod type) {
		this.type = type;
	}
	
	void saveToXml(Element parent) {
		Document doc = parent.getOwnerDocument();
		
		Element yEl = doc.createElement(EL_Y);
		yEl.setAttribute(ATTR_ID, id);
		yEl.setAttribute(ATTR_TYPE, type.name());
		parent.appendChild(yEl);
	}
}
