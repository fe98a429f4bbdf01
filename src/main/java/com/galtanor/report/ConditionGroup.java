/*
 * Wraps a condition-group element whose children are condition and condition-group elements,
 * exposing its AND or other group type, a field id, and child creation, removal and listing.
 * Changes call modify, and children made through the create methods inherit this group's Modifier
 * so edits anywhere in that subtree notify it.
 */
package com.galtanor.report;

import bof.util.StringUtil;

import com.galtanor.util.ConditionGroupType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConditionGroup extends Conditionable {
	public ConditionGroup(Element elem) {
		super(elem);
	}

	public void setGroupType(ConditionGroupType type) {
		this.modify();
		elem.setAttribute("type", type.toString());
	}

	/**
	 * An absent or empty type defaults to AND; any other string must match a ConditionGroupType
	 * constant name, or valueOf throws IllegalArgumentException.
	 */
	public ConditionGroupType getGroupType() {
		if(StringUtil.isNullOrEmpty(elem.getAttribute("type"))){
			return ConditionGroupType.AND;
		}

		return ConditionGroupType.valueOf(elem.getAttribute("type"));
	}

	public String getFieldId() {
		return elem.getAttribute("field-id");
	}

	public void setFieldId(String fieldId) {
		this.modify();
		elem.setAttribute("field-id", fieldId);
	}

	public Condition createCondition() {
		this.modify();
		Element tmpElem = elem.getOwnerDocument().createElement("condition");
		elem.appendChild(tmpElem);
		Condition rtn = new Condition(tmpElem);
		// Sharing the modifier means later setters on the new child report to the same Modifier as
		// this group.
		rtn.setModifier(this.modifier);
		return rtn;
	}

	public ConditionGroup createConditionGroup() {
		this.modify();
		Element tmpElem = elem.getOwnerDocument().createElement("condition-group");
		elem.appendChild(tmpElem);
		ConditionGroup rtn = new ConditionGroup(tmpElem);
		rtn.setModifier(this.modifier);
		return rtn;
	}

	/**
	 * The index counts every child node of the element, so it matches toList positions only while
	 * all children are elements.
	 */
	public void remove(int index) {
		this.modify();
		elem.removeChild(elem.getChildNodes().item(index));
	}

	/**
	 * Every child node is cast to Element, so a text or whitespace child throws
	 * ClassCastException; children with other tag names are skipped. The returned wrappers have no
	 * Modifier set, so edits made through them do not call one.
	 */
	public List<Conditionable> toList() {
		ArrayList<Conditionable> rtn = new ArrayList<Conditionable>();
		NodeList childs = elem.getChildNodes();
		int len = this.size();
		for(int i = 0; i < len; i++){
			Element tmpElem = (Element)childs.item(i);

			if(tmpElem.getTagName().equals("condition")){
				rtn.add(new Condition(tmpElem));
			}
			else if(tmpElem.getTagName().equals("condition-group")){
				rtn.add(new ConditionGroup(tmpElem));
			}
		}
		return rtn;
	}

	public int size() {
		return elem.getChildNodes().getLength();
	}
}
