/*
 * Presents the field children of a report element as an ordered list. Every call re-queries the
 * DOM, so each ReportField handed out is a fresh wrapper, with a fresh metadata lookup, over the
 * live element. Edits made through any wrapper therefore land in the document.
 */
package com.galtanor.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReportFieldList extends XmlObject {

	public ReportFieldList(Element elem) {
		super(elem);
	}
	
	public List<ReportField> toList() {
		List<ReportField> rtn = new ArrayList<ReportField>();
		int size = size();
		for (int i = 0; i < size; i++) {
			rtn.add(getReportField(i));
		}
		return rtn;
	}
	
	public ReportField getReportField(String id) {
		int size = size();
		for (int i = 0; i < size; i++) {
			// A match is wrapped twice, once to test and once to return; an unknown id gives null.
			if (id.equals(getReportField(i).getId())) {
				return getReportField(i);
			}
		}
		return null;
	}
	
	public ReportField getReportField(int index) {
		// An index outside 0..size()-1 makes item return null, which the ReportField constructor
		// cannot read.
		return new ReportField((Element) elem.getElementsByTagName("field").item(index));
	}
	
	public int size() {
		return elem.getElementsByTagName("field").getLength();
	}
	
	public ReportField createReportField() {
		// Created through the owner document so it can be appended here; with no id yet, the
		// wrapper does no lookup.
		Element tmpElem = elem.getOwnerDocument().createElement("field");		
		elem.appendChild(tmpElem);
		return new ReportField(tmpElem);
	}
	
	public void addReportField(ReportField field) {
		// The field's element must belong to this list's document, or the DOM rejects the append.
		elem.appendChild(field.elem);
	}
	
	public void removeReportField(String id) {
		NodeList elems = elem.getElementsByTagName("field");
		int len = elems.getLength();
		for (int i = 0; i < len; i++) {
			Element tmpElem = (Element) elems.item(i);
			if (id.equals(tmpElem.getAttribute("id"))) {
				elem.removeChild(tmpElem);
				// Only the first field with the id is removed.
				break;
			}
		}
	}
	
	public void removeAllFields() {
		NodeList elems = elem.getElementsByTagName("field");
		int len = elems.getLength();
		// Runs backwards because the NodeList is live: removing item 0 shifts the rest down, so a
		// forward loop would skip every other element.
		for (int i = len - 1; i >= 0; i--) {
			Element tmpElem = (Element) elems.item(i);
			elem.removeChild(tmpElem);
		}
	}

	public void swapFields(List<String> fieldIds) {
		// Wrappers are taken before detaching, so their elements survive the removal and can be
		// appended again.
		List<ReportField> fields = toList();
		removeAllFields();
		Map<String, ReportField> map = new HashMap<String, ReportField>();
		for (ReportField tmpField : fields) {
			map.put(tmpField.getId(), tmpField);
		}
		// Appends in fieldIds order: fields A,B,C with [C,A] leave C then A and drop B; every id
		// must match a current field.
		for (int i = 0; i < fieldIds.size(); i++) {
			addReportField(map.get(fieldIds.get(i)));
		}
	}
	
}
