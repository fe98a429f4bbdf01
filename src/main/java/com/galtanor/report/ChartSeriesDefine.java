/*
 * Describes one chart series by id, alias, type and an optional setting string, read from and
 * written to an element's attributes. Only y series are serialized through saveToXml here.
 */
package com.galtanor.report;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChartSeriesDefine {
	private static final String EL_Y = "y";
	private static final String ATTR_ID = "id";
	private static final String ATTR_ALIAS = "alias";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_SETTING = "setting";

	private String id;
	private String alias;
	private String type;
	private String setting;

	public ChartSeriesDefine() {
	}

	public ChartSeriesDefine(Element element){
		this.id = element.getAttribute(ATTR_ID);
		this.alias = element.getAttribute(ATTR_ALIAS);
		this.type = element.getAttribute(ATTR_TYPE);
		// Setting stays null when the attribute is absent, so saveToXml omits it again and a node
		// without setting round-trips unchanged.
		if(element.hasAttribute(ATTR_SETTING)){
			this.setting = element.getAttribute(ATTR_SETTING);
		}
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAlias(){
		return this.alias;
	}
	public void setAlias(String value){
		this.alias = value;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Appends a new y element on each call; id, alias and type are always written, setting only
	 * when non-null.
	 */
	void saveToXml(Element parent){
		Document doc = parent.getOwnerDocument();
		Element yEl = doc.createElement(EL_Y);
		yEl.setAttribute(ATTR_ID, id);
		yEl.setAttribute(ATTR_ALIAS, this.alias);
		yEl.setAttribute(ATTR_TYPE, this.type);
		if(setting != null){
			yEl.setAttribute(ATTR_SETTING, this.setting);
		}
		parent.appendChild(yEl);
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}
}
