/*
 * Manages the orderby elements under one DOM element as an ordered list of sort keys, with one
 * entry per field id. Every lookup calls getElementsByTagName again, so sizes and indexes follow
 * the current tree. setOrderBy replaces a field's entry: it removes the first match and, unless
 * the type is NONE, inserts a new element at the front. The field set most recently therefore
 * comes first.
 */
package com.galtanor.report;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OrderByList extends XmlObject {

    public OrderByList(Element elem) {
        super(elem);
    }

    public List<OrderBy> toList() {
        // Each OrderBy wraps a live element, so changes made through it alter this list's tree.
        ArrayList<OrderBy> rtn = new ArrayList<OrderBy>();
        int size = this.size();
        for (int i = 0; i < size; i++) {
            rtn.add(this.getOrderBy(i));
        }
        return rtn;
    }

    public void removeOrderBy(String fieldId) {
        NodeList elems = elem.getElementsByTagName("orderby");
        int len = elems.getLength();
        for (int i = 0; i < len; i++) {
            Element tmpElem = (Element) elems.item(i);
            if (fieldId.equals(tmpElem.getAttribute("field-id"))) {
                // The NodeList is live and shrinks when a node is removed, so the loop stops after
                // the first match.
                elem.removeChild(tmpElem);
                break;
            }
        }
    }

    public OrderBy getOrderBy(String fieldId) {
        OrderBy rtn = null;
        NodeList elems = elem.getElementsByTagName("orderby");
        int len = elems.getLength();
        for (int i = 0; i < len; i++) {
            Element tmpElem = (Element) elems.item(i);
            if (fieldId.equals(tmpElem.getAttribute("field-id"))) {
                return new OrderBy(tmpElem);
            }
        }
        // Null when no orderby has this field id.
        return rtn;
    }

    public OrderBy getOrderBy(int index) {
        // item returns null for an index outside 0 to size()-1, and the OrderBy then wraps null.
        return new OrderBy((Element) elem.getElementsByTagName("orderby").item(index));
    }

    public int size() {
        return elem.getElementsByTagName("orderby").getLength();
    }

    public OrderBy createOrderBy() {
        Element tmpElem = elem.getOwnerDocument().createElement("orderby");
        // With no first child, insertBefore appends. For example, with [b] present,
        // setOrderBy("a", ASC) gives [a, b].
        elem.insertBefore(tmpElem, elem.getFirstChild());
        return new OrderBy(tmpElem);
    }

    public void setOrderBy(String fieldId, OrderByType orderByType) {
        removeOrderBy(fieldId);
        // NONE only removes the field's existing entry.
        if (orderByType == OrderByType.NONE){
            return;
        }
        OrderBy tmpOrderBy = createOrderBy();
        tmpOrderBy.setFieldId(fieldId);
        tmpOrderBy.setOrderBy(orderByType);
    }
}
