/*
 * Holds a temporary filter of a business view: a name, alias, description and raw expression text.
 * The filter is read from a "filter" element or built from a name and a view id. It is written
 * back as a "filter" element whose type is always "TEMP". When no id is stored, it is derived from
 * the view id and the name.
 */
package com.galtanor.metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BusinessViewFilterBO {
    private static final String VERSION = "$Revision: 1.3 $";
    private String ID;
    private String name;
    private String alias;
    private String desc;
    private String expText;

    private String businessViewID;

	public static final String ATTR_NAME = "name";
	public static final String ATTR_ID = "id";
	public static final String ATTR_ALIAS = "alias";
	public static final String ATTR_DESC = "desc";
	public static final String ATTR_TYPE = "type";

    public static final String ATTR_BUSINESSVIEW_ID = "businessview-id";
    public static final String ATTR_FILTER = "filter";
    public static final String ATTR_EXPRESSION_TEXT="expr-text";

    /**
     * The id is left null, so getId derives it from these two values.
     */
    public BusinessViewFilterBO(String name, String businessViewID){
        this.businessViewID=businessViewID;
        this.name = name;
        }

    /**
     * Every attribute is read as a plain string; the "type" attribute is not read.
     */
    public BusinessViewFilterBO(Element node) {
        this.ID = node.getAttribute(ATTR_ID);
        this.name = node.getAttribute(ATTR_NAME);
        this.alias = node.getAttribute(ATTR_ALIAS);
        this.desc = node.getAttribute(ATTR_DESC);
        this.businessViewID = node.getAttribute(ATTR_BUSINESSVIEW_ID);
        this.expText = node.getAttribute(ATTR_EXPRESSION_TEXT);

    }

    public Element getXmlNode(Document doc) {
        Element rtn = doc.createElement(ATTR_FILTER);
        // Always marked "TEMP", whatever the filter came from.
        rtn.setAttribute(ATTR_TYPE, "TEMP");
        rtn.setAttribute(ATTR_ID, this.getId());
        rtn.setAttribute(ATTR_NAME, this.getName());
        rtn.setAttribute(ATTR_ALIAS, this.getAlias());
        rtn.setAttribute(ATTR_DESC, this.getDesc());
        rtn.setAttribute(ATTR_BUSINESSVIEW_ID, this.businessViewID);
        rtn.setAttribute(ATTR_EXPRESSION_TEXT, this.expText);
        return rtn;
    }

    /**
     * Returns the raw text, not a parsed Expression.
     */
    public String getExpression() {
        return expText;
    }

    public void setExpression(String expText) {
        this.expText = expText;
    }

    public String getId() {
        // Built once and cached when the id is null or blank: view "V1" and name "overdue" give
        // "TempFilter.V1.overdue".
        if(ID ==null||"".equals(ID.trim())){
            this.ID = "TempFilter"+"." + this.businessViewID+"."+this.name;
        }
        return ID;
    }

    public void setId(String id) {
        // The id can't be assigned; it comes only from the element or from derivation.
        return;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        // Falls back to the name only on null. A filter read from XML without an alias gets the
        // empty string from getAttribute.
        if (alias == null) {
            return getName();
        }
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
