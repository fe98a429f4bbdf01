/*
 * Holds one extended color range, with id, alias and define strings, mapped one-to-one onto
 * attributes of the same names on a single DOM element.
 */
package com.galtanor.report;

import org.w3c.dom.Element;

public class MapChartSettingExtColorRange {
    private static final String ATTR_ID = "id";
    private static final String ATTR_ALIAS = "alias";
    private static final String ATTR_DEFINE = "define";

    private String id = "";
    private String alias = "";
    private String define = "";

    public MapChartSettingExtColorRange(){

    }

    /**
     * Absent attributes read as "", so the fields stay non-null.
     */
    public MapChartSettingExtColorRange(Element element){
        this.id = element.getAttribute(ATTR_ID);
        this.alias = element.getAttribute(ATTR_ALIAS);
        this.define = element.getAttribute(ATTR_DEFINE);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDefine() {
        return define;
    }

    public void setDefine(String define) {
        this.define = define;
    }

    /**
     * Sets the attributes on the element it is given; creating that element and appending it is
     * the caller's job.
     */
    void saveToXml(Element parent){
        parent.setAttribute(ATTR_ID,this.id);
        parent.setAttribute(ATTR_ALIAS,this.alias);
        parent.setAttribute(ATTR_DEFINE,this.define);
    }
}
