/*
 * Wraps one orderby DOM element inherited from XmlObject. Every getter and setter works directly
 * on that element's field-id, type and aggregate-method attributes, so changes show in the owning
 * document at once.
 */
package com.galtanor.report;

import com.galtanor.util.AggregateMethod;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OrderBy extends XmlObject {

    public OrderBy(Element elem) {
        super(elem);
    }

    public String getFieldId() {
        return elem.getAttribute("field-id");
    }

    public OrderByType getOrderByType() {
        // Enum valueOf throws IllegalArgumentException when type is absent ("") or is not ASC,
        // DESC or NONE.
        return OrderByType.valueOf(elem.getAttribute("type"));
    }

    public void setFieldId(String fieldId) {
        elem.setAttribute("field-id", fieldId);
    }

    public void setOrderBy(OrderByType orderByType) {
        elem.setAttribute("type", orderByType.toString());
    }

    public AggregateMethod getAggregateMethod(){
        // An empty aggregate-method attribute maps to AggregateMethod.NULL; any other text is
        // parsed by name.
        if (elem.getAttribute("aggregatemethod") == null || elem.getAttribute("aggregate-method").equals("")){
            return AggregateMethod.NULL;
        }
        return AggregateMethod.valueOf(elem.getAttribute("aggregate-method"));
    }

    public void setAggregateMethod(AggregateMethod aggregateMethod){
        elem.setAttribute("aggregate-method",aggregateMethod.toString());
    }

    public Element getXmlNode(Document doc) {
        // Returns a deep copy owned by doc but not yet inserted anywhere; changing it does not
        // touch elem.
        Element rtn = (Element) doc.importNode(elem, true);
        return rtn;
    }

}
