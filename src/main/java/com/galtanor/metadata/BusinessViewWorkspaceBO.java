/*
 * Holds the editable definition area of one business view: its output fields, custom parameters
 * and custom calculated fields, each kept in an insertion-ordered map keyed by id. It is built
 * either empty for a view id or from a workspace XML element, and getXmlNode writes the same three
 * sections back in the same order, so a saved node can be read again by the XML constructor.
 * Output fields also feed two lookup sets of names and aliases, which createOutputField uses to
 * pick names that do not collide; every method that adds or removes output fields updates those
 * sets together with the map. Parameters and calculated fields are created, updated and deleted by
 * id, and an update on a missing id throws BOFException.
 */
package com.galtanor.metadata;

import bof.BOFException;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.repository.BusinessView;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.util.ComponentType;
import com.galtanor.util.ParamExprType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 业务视图定义区信息业务逻辑对象
 * 
 */
public class BusinessViewWorkspaceBO {

	/**
	 * Id of the owning business view; the create methods pass it into each new output field,
	 * calculated field and custom parameter.
	 */
	private String businessViewId;

	/**
	 * A LinkedHashMap, so iteration, getOutputFieldList and the XML output all follow insertion
	 * order.
	 */
	private Map<String, BusinessViewOutputFieldBO> outputFieldMap; // 输出字段MAP,以字段id为Key
	/**
	 * Mirrors the aliases of the fields in outputFieldMap; a set holds no counts, so an alias
	 * shared by two fields is stored once.
	 */
	private HashSet<String> aliasSet;// 用于名字查重使用

	/**
	 * Mirrors the names of the fields in outputFieldMap, kept in step with aliasSet by every
	 * output field add and remove.
	 */
	private HashSet<String> nameSet;// 用于名字查重使用

	/**
	 * Declared as HashMap but holds a LinkedHashMap, so parameters keep their creation order in
	 * lists and in the XML.
	 */
	private HashMap<String, BusinessViewCustomParameter> customParameters; // 自定义参数Map
	private HashMap<String, BusinessViewCalcFieldBO> customCalcFields; // 自定义计算字段Map

	/**
	 * Element names shared by getXmlNode when writing and the XML constructor when reading, so
	 * changing one changes both sides.
	 */
	public final static String EL_RESOURCE_MANAGER = "workspace";

	public final static String EL_OUTPUT_FIELDS = "outputfields";

	public final static String EL_CUSTOM_PARAMS = "customparams";

	public final static String EL_CACL_FIELDS = "caclfields";


	
	
	public BusinessViewWorkspaceBO(String businessViewId,
			boolean load) {
		outputFieldMap = new LinkedHashMap<String, BusinessViewOutputFieldBO>();
		aliasSet = new HashSet<String>();
		nameSet = new HashSet<String>();
		customParameters =new LinkedHashMap<String, BusinessViewCustomParameter>();
		customCalcFields = new LinkedHashMap<String, BusinessViewCalcFieldBO>();
		this.businessViewId=businessViewId;
		if(load){
			BusinessView tmpView = (BusinessView) GaltaNorDAOFactory.getBusinessViewDAO().load(this.businessViewId);
			
		}
	}
	/**
	 * Expects the node to contain outputfields, customparams and caclfields elements; if one is
	 * absent, item(0) returns null and the next getElementsByTagName call throws
	 * NullPointerException.
	 */
	public BusinessViewWorkspaceBO(Element node,String id) {
		outputFieldMap = new LinkedHashMap<String, BusinessViewOutputFieldBO>();
		aliasSet = new HashSet<String>();
		nameSet = new HashSet<String>();
		customParameters =new LinkedHashMap<String, BusinessViewCustomParameter>();
		customCalcFields = new LinkedHashMap<String, BusinessViewCalcFieldBO>();
		
		businessViewId = id;
		Element elFields = (Element) node.getElementsByTagName(EL_OUTPUT_FIELDS)
				.item(0);
		// getElementsByTagName searches all descendants, so field elements nested at any depth
		// under outputfields are read.
		NodeList fieldList = elFields.getElementsByTagName("field");
		int count = fieldList.getLength();
		for (int i = 0; i < count; i++) {
			Element fieldNode = (Element) fieldList.item(i);
			BusinessViewOutputFieldBO field = new BusinessViewOutputFieldBO(
					fieldNode);
			// A later field with the same id replaces the earlier one in the map, but the earlier
			// name and alias stay in the sets.
			nameSet.add(field.getName());
			aliasSet.add(field.getAlias());
			outputFieldMap.put(field.getId(), field);
		}
		Element elParams = (Element) node.getElementsByTagName(EL_CUSTOM_PARAMS)
				.item(0);
		NodeList paramList = elParams.getElementsByTagName("customparam");
		count = paramList.getLength();
		for (int i = 0; i < count; i++) {
			Element paramNode = (Element) paramList.item(i);
			BusinessViewCustomParameter param = new BusinessViewCustomParameter(
					paramNode,id);
			customParameters.put(param.getId(), param);
		}

		Element elCaclFields = (Element) node.getElementsByTagName(EL_CACL_FIELDS)
				.item(0);
		// Uses the same "field" tag as the output fields, but the search starts at the caclfields
		// element, so the two lists stay apart.
		NodeList caclFieldList = elCaclFields.getElementsByTagName("field");
		count = caclFieldList.getLength();
		for (int i = 0; i < count; i++) {
			Element fieldNode = (Element) caclFieldList.item(i);
			BusinessViewCalcFieldBO field = new BusinessViewCalcFieldBO(
					fieldNode);
			this.customCalcFields.put(field.getId(), field);
		}
	}

	
	public String getBusinessViewId() {
		return businessViewId;
	}

	/**
	 * 生成定义区的XML节点
	 */
	public Element getXmlNode(Document doc) {
		// All three sections are written even when empty, because the XML constructor reads each
		// one without checking for null.
		Element rtn = doc.createElement(EL_RESOURCE_MANAGER);
		// 输出字段
		Element outputFieldListNode = doc.createElement(EL_OUTPUT_FIELDS);
		rtn.appendChild(outputFieldListNode);
		for (BusinessViewOutputFieldBO tmp : outputFieldMap.values()) {
			outputFieldListNode.appendChild(tmp.getXmlNode(doc));
		}
		Element customParametersNode = doc.createElement(EL_CUSTOM_PARAMS);
		rtn.appendChild(customParametersNode);
		for (BusinessViewCustomParameter tmp : customParameters.values()) {
			customParametersNode.appendChild(tmp.getXmlNode(doc));
		}

		Element customCalcFieldsNode = doc.createElement(EL_CACL_FIELDS);
		rtn.appendChild(customCalcFieldsNode);
		for (BusinessViewCalcFieldBO tmp : customCalcFields.values()) {
			customCalcFieldsNode.appendChild(tmp.getXmlNode(doc));
		}
		return rtn;
	}

	/**
	 * Builds a field for the referenced field id, then appends "0" to both name and alias until
	 * neither is already taken, registers it in both sets and the map, and returns it.
	 */
	public BusinessViewOutputFieldBO createOutputField(String referencedFieldId) {
		BusinessViewOutputFieldBO field = new BusinessViewOutputFieldBO(
				referencedFieldId,this.businessViewId);
		// Both values get the suffix even if only one collides: with "price" taken as a name and
		// alias "unit" free, the loop yields "price0" and "unit0"; if "price0" is also taken,
		// "price00" and "unit00".
		while (nameSet.contains(field.getName())
				|| aliasSet.contains(field.getAlias())) {
			field.setFieldInfo(field.getName() + "0", field.getAlias() + "0",
					field.getDesc(), field.getDataFormat(), field
							.getAggregateMethod());
		}
		nameSet.add(field.getName());
		aliasSet.add(field.getAlias());
		outputFieldMap.put(field.getId(), field);
		return field;
	}

	/**
	 * Clears the name and alias sets as well, so createOutputField can reuse every name
	 * afterwards.
	 */
	public void clearOutputFields() {
		nameSet.clear();
		aliasSet.clear();
		outputFieldMap.clear();
	}

	public BusinessViewOutputFieldBO getOutputFieldByID(String id) {
		return outputFieldMap.get(id);
	}

	/**
	 * Linear scan in insertion order; returns the first field whose referenced field id equals id,
	 * or null when none does.
	 */
	public BusinessViewOutputFieldBO getOutputFieldByReferencedFieldId(
			String id) {
		for (BusinessViewOutputFieldBO tmp : this.outputFieldMap.values()) {
			if (tmp.getReferencedFieldId().equals(id)) {
				return tmp;
			}
		}
		return null;
	}

	/**
	 * A new modifiable list each call; adding or removing entries does not touch the map, though
	 * the elements are the same field objects.
	 */
	public List<BusinessViewOutputFieldBO> getOutputFieldList() {
		List<BusinessViewOutputFieldBO> list=new ArrayList<BusinessViewOutputFieldBO>();
		list.addAll(outputFieldMap.values());
		return list;
	}

	/**
	 * The id must be present, or get(id) returns null and getName() throws NullPointerException;
	 * since the sets keep no counts, removing one of two fields that share a name frees that name.
	 */
	public void removeOutputFieldById(String id) {
		nameSet.remove(outputFieldMap.get(id).getName());
		aliasSet.remove(outputFieldMap.get(id).getAlias());
		outputFieldMap.remove(id);
	}

	/**
	 * Adds with no collision check, unlike createOutputField; a field with an existing id replaces
	 * the old entry, while the old name and alias stay in the sets.
	 */
	public void putOutputField(BusinessViewOutputFieldBO field) {
		nameSet.add(field.getName());
		aliasSet.add(field.getAlias());
		outputFieldMap.put(field.getId(), field);
	}

	public List<BusinessViewCalcFieldBO> getBusinessViewCalcFieldList() {
		List<BusinessViewCalcFieldBO> rtn = new ArrayList<BusinessViewCalcFieldBO>();
		rtn.addAll(this.customCalcFields.values());
		return rtn;
	}

	@Deprecated
	public BusinessViewCalcFieldBO getBusinessViewCalcField(String fieldId) {
		return this.customCalcFields.get(fieldId);
	}

	/**
	 * Creates a calculated field from the given name with no name or alias check, stores it under
	 * the id it reports and returns that id; a repeated id overwrites the stored field.
	 */
	@Deprecated
	public String createBusinessViewCalcField(String name, String alias,
			ValueType dataType, String format, String desc, String expression,
			String condition) {
		BusinessViewCalcFieldBO field = new BusinessViewCalcFieldBO(businessViewId,
				name);
		field.setAlias(alias);
		field.setDataType(dataType);
		field.setDataFormat(format);
		field.setDesc(desc);
		field.setExpressionText(expression);
		field.setCondition(condition);
		this.customCalcFields.put(field.getId(), field);
		return field.getId();
	}

	@Deprecated
	public void updateBusinessViewCalcField(String fieldId, String alias,
			ValueType dataType, String format, String desc, String expression,
			String condition) {
		// Every attribute except the name is replaced; an unknown fieldId throws BOFException with
		// META_CALC_FIELD_NOT_EXIST.
		BusinessViewCalcFieldBO field = getBusinessViewCalcField(fieldId);
		if (field != null) {
			field.setAlias(alias);
			field.setDataType(dataType);
			field.setDataFormat(format);
			field.setDesc(desc);
			field.setExpressionText(expression);
			field.setCondition(condition);
		} else {
			throw new BOFException(GaltaNorErrorCode.META_CALC_FIELD_NOT_EXIST);
		}

	}

	/**
	 * An unknown fieldId is a no-op, as Map.remove ignores missing keys.
	 */
	public void deleteBusinessViewCalcField(String fieldId) {
		this.customCalcFields.remove(fieldId);
	}

	/**
	 * Returns a read-only copy: callers cannot add or remove entries, though each parameter object
	 * is shared with the map.
	 */
	public List<BusinessViewCustomParameter> getCustomParamList() {
		List<BusinessViewCustomParameter> list=new ArrayList<BusinessViewCustomParameter>();;
		list.addAll(this.customParameters.values());
		return Collections.unmodifiableList(list);
	}

	public BusinessViewCustomParameter getCustomParam(String customParamId) {
		return this.customParameters.get(customParamId);
	}

	public void deleteCustomParam(String customParamId) {
		this.customParameters.remove(customParamId);
	}

	public void updateCustomParam(String customParamId, String alias,
			String desc, ValueType type, ParamExprType standByType,
			String standByValue, ParamExprType defaultType,
			String defaultValue, boolean display, boolean manual,
			ComponentType componentType, String componentDefine) {

		// Every attribute except the name is replaced; an unknown id throws BOFException with
		// META_PARAM_NOT_EXIST instead of creating a parameter.
		BusinessViewCustomParameter param = getCustomParam(customParamId);
		if (param != null) {
			param.setAlias(alias);
			param.setDesc(desc);
			param.setType(type);
			param.setStandByType(standByType);
			param.setStandByValue(standByValue);
			param.setDefaultType(defaultType);
			param.setDefaultValue(defaultValue);
			param.setDisplay(display);
			param.setManual(manual);
			param.setComponentDefine(componentDefine);
			param.setComponentType(componentType);
		} else {
			throw new BOFException(GaltaNorErrorCode.META_PARAM_NOT_EXIST);
		}
	}

	public String createCustomParam(String name,
			String alias, String desc, ValueType type,
			ParamExprType standByType, String standByValue,
			ParamExprType defaultType, String defaultValue, boolean display,
			boolean manual,ComponentType componentType, String componentDefine) {
		// The new parameter is keyed by the id it reports, and that id is returned for later
		// update or delete calls; a repeated id overwrites the stored one.
		BusinessViewCustomParameter param = new BusinessViewCustomParameter(businessViewId,
				name,alias,desc);
		param.setName(name);
		param.setAlias(alias);
		param.setDesc(desc);
		param.setType(type);
		param.setStandByType(standByType);
		param.setStandByValue(standByValue);
		param.setDefaultType(defaultType);
		param.setDefaultValue(defaultValue);
		param.setDisplay(display);
		param.setManual(manual);
		param.setComponentDefine(componentDefine);
		param.setComponentType(componentType);
		this.customParameters.put(param.getId(), param);
		return param.getId();
	}

}
