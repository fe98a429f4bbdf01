/*
 * Describes a parameter that belongs to one business view and is stored as a "customparam" XML
 * element, one attribute per property. The element constructor and getXmlNode use the same
 * attribute names, so a written node can be read back. The id is not taken from storage but
 * rebuilt from the view id and the parameter name.
 */
package com.galtanor.metadata;

import bof.util.ValueType;

import com.galtanor.repository.Parameter;
import com.galtanor.util.ComponentType;
import com.galtanor.util.ParamExprType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BusinessViewCustomParameter extends Parameter{
	public static final String EL_CUSTOMPARAM="customparam";
	private String businessViewId="";//所属从业务视图
	
	/**
	 * 构造函数
	 */
	public BusinessViewCustomParameter(String businessViewId,String name,String alias,String desc){
		this.businessViewId = businessViewId;
		this.setName(name);
		this.setAlias(alias);
		this.setDesc(desc);
	}
	
	
	/**
	 * The "id" attribute is passed to setId, but the overriding getId ignores it. Enum-like
	 * attributes are parsed by name with valueOf. Boolean.valueOf yields true only for "true" in
	 * any letter case, so a missing display or manual attribute reads as false.
	 */
	public BusinessViewCustomParameter(Element node,String businessViewId){
		this.businessViewId = businessViewId;
		this.setId(node.getAttribute("id"));
		this.setName(node.getAttribute("name"));
		this.setAlias(node.getAttribute("alias"));
		this.setDesc(node.getAttribute("desc"));
		this.setType(ValueType.valueOf(node.getAttribute("type")));
		this.setStandByType(ParamExprType.valueOf(node.getAttribute("standbytype")));
		this.setStandByValue(node.getAttribute("standbyvalue"));
		this.setDefaultType(ParamExprType.valueOf(node.getAttribute("defaulttype")));
		this.setDefaultValue(node.getAttribute("defaultvalue"));
		this.setDisplay(Boolean.valueOf(node.getAttribute("display")));
		this.setManual(Boolean.valueOf(node.getAttribute("manual")));
		this.setComponentDefine(node.getAttribute("componentdefine"));
		this.setComponentType(ComponentType.valueOf(node.getAttribute("componenttype")));	
	}
	
	/**
	 * 获得XMLNode
	 */
	public Element getXmlNode(Document doc) {
		// Each getter's value is written as-is, and the type-like values through toString, which
		// the element constructor parses back with valueOf.
		Element rtn = doc.createElement(EL_CUSTOMPARAM);
		rtn.setAttribute("id", this.getId());
		rtn.setAttribute("name", this.getName());
		rtn.setAttribute("alias", this.getAlias());
		rtn.setAttribute("desc", this.getDesc());
		rtn.setAttribute("type", this.getType().toString());
		rtn.setAttribute("standbytype", this.getStandByType().toString());
		rtn.setAttribute("standbyvalue", this.getStandByValue());
		rtn.setAttribute("defaulttype", this.getDefaultType().toString());
		rtn.setAttribute("defaultvalue", this.getDefaultValue());
		rtn.setAttribute("display", String.valueOf(this.isDisplay()));
		rtn.setAttribute("manual", String.valueOf(this.isManual()));
		rtn.setAttribute("componentdefine", this.getComponentDefine());
		rtn.setAttribute("componenttype", this.getComponentType().toString());
		return rtn;
	}
	
	/**
	 * ID生成规则：BusinessViewCustomParameter.视图ID.参数名称
	 */
	@Override
	public String getId() {
		// Computed on every call: view "V1" and name "region" give
		// "BusinessViewCustomParameter.V1.region". Renaming the parameter therefore changes its
		// id.
		return "BusinessViewCustomParameter."+this.businessViewId+"."+this.getName();
	}
}
