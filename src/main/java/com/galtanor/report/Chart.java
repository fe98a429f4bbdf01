/*
 * Keeps a ChartDefine together with the element under which its chart node lives, plus an id
 * freshly generated in each constructor. One constructor writes a new definition under a parent,
 * the other reads an existing chart node, and setDefine swaps nodes under that same parent.
 */
package com.galtanor.report;

import bof.util.UUIDGenerator;

import org.w3c.dom.Element;

public class Chart {
	private String id;
	private ChartDefine define;
	private Element parent;

	public Chart(Element parent, ChartDefine define){
		this.id = UUIDGenerator.generate();
		this.define = define;
		this.parent = parent;
		define.saveToXml(parent);
	}

	public Chart(Element node) {
		this.parent = (Element)node.getParentNode();
		this.id = UUIDGenerator.generate();
		this.define = new ChartDefine(node);
	}

	public ChartDefine getDefine(){
		return this.define;
	}

	public void setDefine(ChartDefine define) {
		// The old definition's node is detached before the new one is appended, so replacing a
		// definition does not leave its previous chart node under the parent.
		this.parent.removeChild(this.define.toChartElement());
		this.define = define;
		this.define.saveToXml(this.parent);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	Element getChartElement(){
		return this.define.toChartElement();
	}
}
