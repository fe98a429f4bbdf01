/*
 * Wraps one report field element, keeping its id, alias and aggregate method as attributes while
 * reading data type, format, transform rule and description from the business-view output field
 * that the id resolves to through the runtime metadata context. The lookup runs when an element is
 * wrapped and again in setId; when it finds nothing, those metadata getters return UNKNOWN or
 * null. The alias attribute only holds an override, and getAlias falls back to the metadata alias,
 * then to its name.
 */
package com.galtanor.report;

import bof.util.StringUtil;
import bof.util.ValueType;

import com.galtanor.metadata.BusinessViewOutputFieldBO;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.AggregateMethod;
import com.galtanor.util.SessionUUIDGenerator;

import org.w3c.dom.Element;

public class ReportField extends XmlObject {

	public ReportField() {
		super(null);
	}
	
	public ReportField(Element elem) {
		super(elem);
		String id = getId();
		if (!StringUtil.isNullOrEmpty(id)) {
			// Every wrap of an element repeats this lookup, so each new ReportField over the same
			// element resolves the metadata afresh.
			businessViewField = (BusinessViewOutputFieldBO) MetaDataRuntimeContext.getMetaDataRuntimeContext().searchAbstractFieldBO(id);
			// An id that resolves to nothing marks the field as deleted, but only when it has no
			// alias of its own, so an alias already stored survives.
			if (businessViewField == null) {
				String alias = getAlias();
				if (StringUtil.isNullOrEmpty(alias)) {
					elem.setAttribute("alias", "Deleted Field");
				}
			} else {
				refId = businessViewField.getReferencedFieldId();
			}
		}
	}
	
	public String getAlias() {
		String tmpAlias = elem.getAttribute("alias");
		// An explicit alias attribute wins; the fallback value is passed through setAlias, which
		// drops the attribute when it matches the metadata alias and otherwise writes it.
		if (StringUtil.isNullOrEmpty(tmpAlias) && businessViewField != null) {
			tmpAlias = businessViewField.getAlias();
			if (tmpAlias == null) {
				tmpAlias = businessViewField.getName();
			}
			setAlias(tmpAlias);
		}
		return tmpAlias;
	}

	public void setAlias(String alias) {
		// Storing a value equal to the metadata alias removes the attribute, so getAlias reads it
		// from the metadata again.
		if (businessViewField != null && StringUtil.equals(businessViewField.getAlias(), alias)) {
			elem.removeAttribute("alias");
			return;
		}
		elem.setAttribute("alias", alias);
	}
	
	public void setAliasFromRawQuery(String alias) {
		// Writes the attribute even when it equals the metadata alias.
		elem.setAttribute("alias", alias);
	}

	public String getId() {
		return elem.getAttribute("id");
	}

	public void setId(String fieldID) {
		elem.setAttribute("id", fieldID);
		String id = fieldID;
		if (!StringUtil.isNullOrEmpty(id)) {
			businessViewField = (BusinessViewOutputFieldBO) MetaDataRuntimeContext.getMetaDataRuntimeContext().searchAbstractFieldBO(id);
			// Unlike the constructor, an unresolved id here overwrites any alias already on the
			// element.
			if (businessViewField == null) {
				elem.setAttribute("alias", "Deleted Field");
			} else {
				refId = businessViewField.getReferencedFieldId();
			}
		}
	}

	public String getRefId() {
		return refId;
	}

	/**
	 * Held in memory only and never written to the element.
	 */
	String format;
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}

	String tempId;
	public String getTempId() {
		// Built once and cached, so a later setId leaves it unchanged.
		if (tempId == null) {
			tempId = "F" + SessionUUIDGenerator.getTempID(getId());
		}
		return tempId;
	}

	String refId;

	public AggregateMethod getAggregateMethod() {
		// DOM getAttribute returns "" for a missing attribute, so an unset method reads as NULL;
		// other text goes back through valueOf, the reverse of the toString used by
		// setAggregateMethod.
		if (elem.getAttribute("aggregate-method") == null || elem.getAttribute("aggregate-method").equals("")) {
			return AggregateMethod.NULL;
		}
		return AggregateMethod.valueOf(elem.getAttribute("aggregate-method"));
	}
	public void setAggregateMethod(AggregateMethod aggregateMethod) {
		elem.setAttribute("aggregate-method", aggregateMethod.toString());
	}

	public ValueType getDataType() {
		if (businessViewField != null) {
			// Counts are integers whatever the field's own type, e.g. COUNT over a date field
			// gives INTEGER.
			if (getAggregateMethod() == AggregateMethod.COUNT || getAggregateMethod() == AggregateMethod.DISTINCT_COUNT) {
				return ValueType.INTEGER;
			} else {
				return businessViewField.getDataType();
			}
		} else {
			return ValueType.UNKNOWN;
		}
	}
	
	public String getDataFormat(){
		if (businessViewField != null) {
			if (getAggregateMethod() == AggregateMethod.COUNT || getAggregateMethod() == AggregateMethod.DISTINCT_COUNT) {
				// Counts report this fixed integer format literal instead of the field's own
				// format.
				return "<整型-默认值>";
			} else {
				return businessViewField.getDataFormat();
			}
		} else {
			return null;
		}
	}
	
	public String getTransformRule(){
		if (businessViewField != null) {
				return businessViewField.getTransformRule();
			}
		 else {
			return null;
		}
	}

	BusinessViewOutputFieldBO businessViewField;
	public BusinessViewOutputFieldBO getBusinessViewField(){		
		return businessViewField;
	}
	
	public String getDesc(){
		if(businessViewField != null){
			return businessViewField.getDesc();
		}else{
			return null;
		}
	}

}
