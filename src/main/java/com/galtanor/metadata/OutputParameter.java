/*
 * Represents a business view's output parameter that can be read from and written to an XML
 * element, carrying a list of child parameter ids and a public flag. getId does not return the
 * stored id but derives it from the business view id and name. It produces a separate warning form
 * when the output type last passed to getId(String) is WARNING. setParamInfo copies settings from
 * another Parameter, and isCheckDescendents reads a system setting for drop-down trees.
 */
package com.galtanor.metadata;

import bof.config.ISystemConfig;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;
import bof.util.ValueType;

import com.galtanor.repository.Parameter;
import com.galtanor.util.ComponentType;
import com.galtanor.util.DropDownTreeExtendType;
import com.galtanor.util.ParamExprType;
import com.galtanor.util.SysParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 表达式输出参数
 */
public class OutputParameter extends Parameter {

	public static final String EL_OUTPUTPARAM="output-parameter";
	public static final String EL_PARAMINFO="paraminfo";
	public static final String EL_CHILDREN="children";

	public static final String ATTR_ID="id";
	public static final String ATTR_NAME="name";
	public static final String ATTR_ALIAS="alias";
	public static final String ATTR_DESC="desc";

	public static final String ATTR_TYPE="type";
	public static final String ATTR_STANDBYTYPE="standbytype";
	public static final String ATTR_STANDBYVALUE="standbyvalue";
	public static final String ATTR_DEFAULTTYPE="defaulttype";
	public static final String ATTR_DEFALUTVALUE="defaultvalue";
	public static final String ATTR_COMPONENTTYPE="componenttype";
	public static final String ATTR_COMPONENTDEFINE="componentdefine";
	public static final String ATTR_MANUAL="manual";
	public static final String ATTR_ISPUBLIC="isPublic";
	public static final String ATTR_DISPLAY="display";
	protected static final String ATTR_ROOT_TYPE="roottype";
	protected static final String ATTR_ROOT_VALUE="rootvalue";
	protected static final String ATTR_TREEEXT_TYPE="treeexttype";
	protected static final String ATTR_CHECKEDINSTANDBY = "checkedInStandby";
	protected static final String ATTR_MULTSELECT = "multSelect";
	
	/**
	 * Child parameter ids in insertion order; duplicates are allowed and removeChild drops only
	 * the first match.
	 */
	protected List<String> childParamIds=new ArrayList<String>();
	protected String businessViewId="";
	protected boolean publicParam=true;//是否公开

	//区分普通输出参数与告警输出参数（"WARNING"）
	private String outputType="WHERE";

	protected OutputParameter(){}

	public void setPublicParam(boolean isPublic) {
		this.publicParam = isPublic;
	}

	public boolean isPublicParam() {
		return publicParam;
	}

	/**
	 * DOM returns an empty string for a missing attribute, so type, standbytype, defaulttype and
	 * componenttype must hold exact enum names or valueOf throws IllegalArgumentException.
	 */
	public OutputParameter(Element node, String businessViewId){
		this.businessViewId=businessViewId;
		//<output-parameter id="x" name="x" alias="机构名称" alias="部门"  type="STRING" desc="参数描述"  standbytype="EXPR" standbyvalue="(b.f1,b.f2,b.f3) IN {set1}" defaulttype="NONE" defaultvalue=""/>
		setId(node.getAttribute(OutputParameter.ATTR_ID));
		setName(node.getAttribute(OutputParameter.ATTR_NAME));
		setAlias(node.getAttribute(OutputParameter.ATTR_ALIAS));
		setDesc(node.getAttribute(OutputParameter.ATTR_DESC));
		setType(ValueType.valueOf(node.getAttribute(OutputParameter.ATTR_TYPE)));
		setStandByType(ParamExprType.valueOf(node.getAttribute(OutputParameter.ATTR_STANDBYTYPE)));
		setStandByValue(node.getAttribute(OutputParameter.ATTR_STANDBYVALUE));
		setDefaultType(ParamExprType.valueOf(node.getAttribute(OutputParameter.ATTR_DEFAULTTYPE)));
		setDefaultValue(node.getAttribute(OutputParameter.ATTR_DEFALUTVALUE));
		// Boolean.valueOf gives true only for "true" ignoring case, so a missing display or manual
		// attribute becomes false.
		setDisplay(Boolean.valueOf(node.getAttribute(OutputParameter.ATTR_DISPLAY)));
		setManual( Boolean.valueOf(node.getAttribute(OutputParameter.ATTR_MANUAL)));
		setComponentDefine(node.getAttribute(OutputParameter.ATTR_COMPONENTDEFINE));
		setComponentType( ComponentType.valueOf(node.getAttribute(OutputParameter.ATTR_COMPONENTTYPE)));

		// A missing treeexttype defaults to PARENT_CHILD.
		String treeExtTypeAttr = node.getAttribute(ATTR_TREEEXT_TYPE);
		if (StringUtil.isNullOrEmpty(treeExtTypeAttr))
			setTreeExtType(DropDownTreeExtendType.PARENT_CHILD);
		else
			setTreeExtType(DropDownTreeExtendType.valueOf(treeExtTypeAttr));
		setCheckedInStandby(node.getAttribute(ATTR_CHECKEDINSTANDBY));
		
		String multSelectAttr = node.getAttribute(ATTR_MULTSELECT);
		if(StringUtil.isNullOrEmpty(multSelectAttr))
			setMultSelect(false);
		else 
			setMultSelect(Boolean.valueOf(multSelectAttr));
		
		// Root type is set only when the attribute is present.
		String rootTypeAttr = node.getAttribute(ATTR_ROOT_TYPE);
		if (!StringUtil.isNullOrEmpty(rootTypeAttr))
			setRootType(ParamExprType.valueOf(rootTypeAttr));
		setRootValue(node.getAttribute(ATTR_ROOT_VALUE));

		// Reads treeexttype again and re-applies it only when present, so the PARENT_CHILD default
		// set above stays when it is missing.
		treeExtTypeAttr =node.getAttribute(ATTR_TREEEXT_TYPE);
		if (!StringUtil.isNullOrEmpty(treeExtTypeAttr))
			setTreeExtType(DropDownTreeExtendType.valueOf(treeExtTypeAttr));

		String isPublicAttr =node.getAttribute(ATTR_ISPUBLIC);
		// Public unless the attribute is present and differs from "true" ignoring case, e.g. "no"
		// makes it private.
		if (StringUtil.isNullOrEmpty(isPublicAttr)||isPublicAttr.equalsIgnoreCase("true"))
			publicParam=true;
		else
			publicParam=false;
		//获取子参数
		NodeList childNodes=node.getElementsByTagName(OutputParameter.EL_PARAMINFO);
		// getElementsByTagName matches paraminfo elements at any depth in document order, so it
		// finds the ids that getXmlNode nests under the children element.
		int count=childNodes.getLength();
		for(int i=0;i<count;i++){
			Element tmp=(Element)childNodes.item(i);
			childParamIds.add(tmp.getAttribute(OutputParameter.ATTR_ID));
		}

	}
	/**
	 * Builds a parameter without XML; type, stand-by, default and component settings are not set
	 * here and come from setParamInfo or the setters.
	 */
	public OutputParameter(String businessViewId,String name,String alias,String desc){
		this.businessViewId=businessViewId;
		setName(name);
		setAlias(alias);
		setDesc(desc);
	}

	/**
	 * Ignores any id given to setId and derives it from the output type last stored, WHERE by
	 * default.
	 */
	@Override
	public String getId() {
		return getId(outputType);
	}

	/**
	 * Stores Type, which must be non-null, for later getId() calls; for view v1 and name org,
	 * WARNING gives OutputParameter.v1.warning.org and any other value gives
	 * OutputParameter.v1.org.
	 */
	public String getId(String Type) {
		outputType=Type;
		if (outputType.equals("WARNING"))
			return makeWarningOutputParamID(businessViewId, getName());
		else
			return makeOutputParamID(businessViewId, getName());
	}

	public static String makeOutputParamID(String viewid,String paramname){
		return "OutputParameter."+viewid+"."+paramname;
	}

	public static String makeWarningOutputParamID(String viewid,String paramname){
		return "OutputParameter."+viewid+".warning."+paramname;
	}

	/**
	 * Read-only view over the live list, so later addChild and removeChild calls show through it.
	 */
	public List<String> getChildren(){
		return Collections.unmodifiableList(childParamIds);
	}

	public void addChild(String paramId){
		childParamIds.add(paramId);
	}

	public void removeChild(String paramId){
		childParamIds.remove(paramId);
	}
	
	/**
	 * Copies data source, descriptive, value, component and tree settings from param, but not its
	 * id, name, public flag or child ids.
	 */
	public void setParamInfo(Parameter param){
		setDataSource(param.getDataSource());
		setAlias(param.getAlias());
		setDesc(param.getDesc());
		setType(param.getType());
		setStandByType(param.getStandByType());
		setStandByValue(param.getStandByValue());
		setDefaultType(param.getDefaultType());
		setDefaultValue(param.getDefaultValue());
		setDisplay(param.isDisplay());
		setManual(param.isManual());
		setComponentDefine(param.getComponentDefine());
		setComponentType(param.getComponentType());
		
		setRootType(param.getRootType());
		setRootValue(param.getRootValue());
		setTreeExtType(param.getTreeExtType());
		setCheckedInStandby(param.getCheckedInStandby());
		setMultSelect(param.isMultSelect());
	}

	/**
	 * Writes the attributes the element constructor reads; null root or tree-extension types
	 * become empty strings, read back as an unset root type and PARENT_CHILD.
	 */
	public Element getXmlNode(Document doc){
		Element rtn= doc.createElement(OutputParameter.EL_OUTPUTPARAM);
		// Uses the current output type, so a prior getId("WARNING") makes this the warning id.
		rtn.setAttribute(OutputParameter.ATTR_ID, getId());
		rtn.setAttribute(OutputParameter.ATTR_NAME, getName());
		rtn.setAttribute(OutputParameter.ATTR_ALIAS, getAlias());
		rtn.setAttribute(OutputParameter.ATTR_DESC, getDesc());
		rtn.setAttribute(OutputParameter.ATTR_TYPE, getType().toString());
		rtn.setAttribute(OutputParameter.ATTR_STANDBYTYPE, getStandByType().toString());
		rtn.setAttribute(OutputParameter.ATTR_STANDBYVALUE, getStandByValue());
		rtn.setAttribute(OutputParameter.ATTR_DEFAULTTYPE, getDefaultType().toString());
		rtn.setAttribute(OutputParameter.ATTR_DEFALUTVALUE, getDefaultValue());
		rtn.setAttribute(OutputParameter.ATTR_ISPUBLIC, String.valueOf(publicParam));
		rtn.setAttribute(OutputParameter.ATTR_DISPLAY,String.valueOf(isDisplay()));
		rtn.setAttribute(OutputParameter.ATTR_MANUAL,String.valueOf(isManual()));
		rtn.setAttribute(OutputParameter.ATTR_COMPONENTDEFINE, getComponentDefine());
		rtn.setAttribute(OutputParameter.ATTR_COMPONENTTYPE, getComponentType().toString());
		rtn.setAttribute(OutputParameter.ATTR_ROOT_TYPE, getRootType()==null?"":getRootType().name());
		rtn.setAttribute(OutputParameter.ATTR_ROOT_VALUE, getRootValue());
		rtn.setAttribute(OutputParameter.ATTR_TREEEXT_TYPE, getTreeExtType()==null?"":getTreeExtType().name());
		rtn.setAttribute(OutputParameter.ATTR_CHECKEDINSTANDBY, getCheckedInStandby());
		rtn.setAttribute(OutputParameter.ATTR_MULTSELECT, String.valueOf(isMultSelect()));
		
		// The children element is always appended, and is empty when there are no child ids.
		Element child=doc.createElement(OutputParameter.EL_CHILDREN);
		for(String id:childParamIds){
			Element tmp=doc.createElement(OutputParameter.EL_PARAMINFO);
			tmp.setAttribute(OutputParameter.ATTR_ID, id);
			child.appendChild(tmp);
		}
		rtn.appendChild(child);
		return rtn;
	}
	
	/**
	 * Looks up DROPDOWNTREE_CHECKDESCENDENTS on each call; a missing setting gives false, and
	 * Boolean.parseBoolean makes only "true" ignoring case give true.
	 */
	public boolean isCheckDescendents(){
		ISystemConfig config = GaltaNorModule.getInstance().getSystemConfigService().getSystemConfig(SysParams.DROPDOWNTREE_CHECKDESCENDENTS.name());
		boolean checkDescendents;
		if(config==null)
			checkDescendents = false;
		else if(Boolean.parseBoolean(config.getValue()))
			checkDescendents = true;
		else
			checkDescendents = false;
		return checkDescendents;
	}
}
