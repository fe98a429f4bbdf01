/*
 * Keeps the in-session editing state for a business theme: a tree of business objects, where each
 * object holds child objects and attributes, all kept in the session state under a generated
 * client id. Per client id the session holds the theme itself, an object map under "BO_" plus the
 * id and an attribute map under "BA_" plus the id, all keyed by element id; a session-wide map
 * links theme names to client ids. A theme must be created or opened before any other call with
 * its client id, because every lookup goes through getTheme or the two maps. Objects and
 * attributes enter the maps when created or when their parent's lists are fetched, so id lookups
 * only see elements reached that way. Saving goes through MetaDataServiceImpl and is logged via
 * OperationLog; the attribute-to-parameter reference methods work on the DAO directly.
 */
package com.galtanor.client.businesstheme;

import bof.catalogtree.CatalogTreeModule;
import bof.catalogtree.ICatalogTreeModule;
import bof.framework.IModule;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;
import bof.util.ValueType;

import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.client.expression.ExpressionService;
import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.BusinessAttrRefParam;
import com.galtanor.repository.BusinessAttribute;
import com.galtanor.repository.BusinessObject;
import com.galtanor.repository.BusinessTheme;
import com.galtanor.repository.CalcField;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.OperationType;
import com.galtanor.util.TakePartInGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Used as a singleton through getInstance; it keeps no fields of its own apart from the instance,
 * so all editing state lives in the session.
 */
public class BusinessThemeService implements IModule {
	/**
	 * Left empty; the class needs no setup when the module is activated.
	 */
	public void activate() {
		
	}

	/**
	 * Created once when the class loads; the protected constructor still allows subclasses.
	 */
	private static BusinessThemeService instance = new BusinessThemeService();
	
	protected BusinessThemeService() {
	}
	
	public static BusinessThemeService getInstance() {
		return instance;
	}

	/**
	 * Created lazily and stored back in the session, so every later call in the same session
	 * mutates this one map.
	 */
	private Map<String, String> getName2ClientIDMap(){
		Map<String, String> ret = (Map<String, String>)GaltaNorModule.getInstance().getStateModule().getSessionAttribute("Name2ClientIDMap");
		if (ret == null) {
			ret = new HashMap<String, String>();
			GaltaNorModule.getInstance().getStateModule().setSessionAttribute("Name2ClientIDMap", ret);
		}
		return ret;
	}
	
	/**
	 * Same lazy pattern as the name map; callers put and remove entries in the returned map
	 * directly, so the session copy changes with it.
	 */
	private HashMap<String, BusinessObject> getClientBusinessObject(String clientId){
		HashMap<String, BusinessObject> ret = (HashMap<String, BusinessObject>)GaltaNorModule.getInstance().getStateModule().getSessionAttribute("BO_" + clientId);
		if(ret == null){
			ret = new HashMap<String, BusinessObject>();
			GaltaNorModule.getInstance().getStateModule().setSessionAttribute("BO_" + clientId, ret);	
		}
		return ret;
	}
	
	/**
	 * Drops the whole map; the next getClientBusinessObject call for this client id starts a fresh
	 * empty one.
	 */
	private void removeClientBusinessObject(String clientId){
		GaltaNorModule.getInstance().getStateModule().removeSessionAttribute("BO_" + clientId);
	}
	
	private HashMap<String, BusinessAttribute> getClientAttribute(String clientId){
		HashMap<String, BusinessAttribute> ret = (HashMap<String, BusinessAttribute>)GaltaNorModule.getInstance().getStateModule().getSessionAttribute("BA_" + clientId);
		if(ret == null){
			ret = new HashMap<String, BusinessAttribute> ();	
			GaltaNorModule.getInstance().getStateModule().setSessionAttribute("BA_" + clientId, ret);
		}
		return ret;
	}
	
	/**
	 * Drops the whole attribute map; a later lookup recreates it empty.
	 */
	private void removeClientAttribute(String clientId){
		GaltaNorModule.getInstance().getStateModule().removeSessionAttribute("BA_" + clientId);
	}
	
	/**
	 * Returns null if no theme of that name was created or opened in this session; if two themes
	 * share a name, the one registered last wins.
	 */
	public String getThemeClientIDByName(String name){
		return getName2ClientIDMap().get(name);
	}
	
	/**
	 * The new theme has no id until saveAs stores it; the random client id is both the session key
	 * for the theme and the value in the name map.
	 */
	public String createTheme(String dsId, String name, String alias,
			String desc) {
		BusinessTheme bizTheme = new BusinessTheme();
		bizTheme.setName(name);
		bizTheme.setAlias(alias);
		bizTheme.setDesc(desc);
		bizTheme.setDataSource(MetaDataServiceImpl.getInstance().getDataSource(dsId));
		String bizThemeClientId = UUIDGenerator.generate();
		GaltaNorModule.getInstance().getStateModule().setSessionAttribute(bizThemeClientId, bizTheme);
		this.initHashMap(bizThemeClientId);
		getName2ClientIDMap().put(bizTheme.getName(), bizThemeClientId);
		return bizThemeClientId;
	}
	
	/**
	 * The old name's entry is removed before renaming so the map never holds a stale name; if
	 * another theme already had the new name, its entry is overwritten.
	 */
	public void updateTheme(String clientId, String name) {
		BusinessTheme theme = this.getTheme(clientId);
		getName2ClientIDMap().remove(theme.getName());
		theme.setName(name);
		getName2ClientIDMap().put(theme.getName(), clientId);
	}
	
	private void initHashMap(String bizThemeClientId){
	}

	/**
	 * Each call generates a new client id, so opening the same stored theme twice gives two
	 * separate session entries; the open is logged with the theme's stored id and alias.
	 */
	public String openTheme(String themeId) {
		BusinessTheme bizTheme = MetaDataServiceImpl.getInstance().openBizTheme(themeId);
		String bizThemeClientId = UUIDGenerator.generate();
		GaltaNorModule.getInstance().getStateModule().setSessionAttribute(bizThemeClientId, bizTheme);
		this.initHashMap(bizThemeClientId);
		getName2ClientIDMap().put(bizTheme.getName(), bizThemeClientId);
		OperationLog.getInstance().addOperationLog(CatalogElementType.BUSINESS_THEME, bizTheme.getId(), bizTheme.getAlias(), "", OperationType.BUSINESS_THEME_OPEN);
		return bizThemeClientId;
	}

	/**
	 * Returns null for an unknown client id, and most callers dereference the result without
	 * checking.
	 */
	public BusinessTheme getTheme(String clientId) {
		return (BusinessTheme)GaltaNorModule.getInstance().getStateModule().getSessionAttribute(clientId);
	}

	/**
	 * The root list is ordered by the catalog tree module and written back so the theme keeps that
	 * order; each root is then registered in the object map so later id-based calls can find it.
	 * Returns null when the theme has no roots.
	 */
	public List<BusinessObject> getThemeChildren(String clientId) {
		BusinessTheme bizTheme = this.getTheme(clientId);
		List<BusinessObject> bizObjects = bizTheme.getRootObjects();
		if (bizObjects != null){
			ICatalogTreeModule catalog = CatalogTreeModule.getInstance();
			bizObjects = (List<BusinessObject>)catalog.orderResource(bizObjects);
			bizTheme.setRootObjects(bizObjects);
		}
		if(bizObjects != null){
			for (BusinessObject object: bizObjects) {
				this.getClientBusinessObject(clientId).put(object.getId(), object);
			}
		}
		return bizObjects;
	}

	/**
	 * The id comes from the data source, theme and name, e.g. "BIZOBJ.ds1.Sales.Order"; name
	 * uniqueness is not checked here, so a repeated name yields the same id and replaces the
	 * earlier map entry. A non-null parent id must already be in the object map.
	 */
	public BusinessObject createBusinessObject(String clientId,
			String parentBusinessObjectId, String name, String alias,
			String desc) {
		BusinessObject object = new BusinessObject();
		object.setName(name);
		object.setAlias(alias);
		object.setDesc(desc);
		BusinessTheme theme = getTheme(clientId);
		object.setTheme(theme);
		object.setDataSource(theme.getDataSource());
		String objectId = buildBizObjID(theme, name);
		object.setId(objectId);
		
		if (parentBusinessObjectId == null) {
			object.setParentObject(null);
			List<BusinessObject> objList = theme.getRootObjects();
			// The list is created on the first child and set on the owner so later additions go
			// into the same list.
			if (objList == null) {
				objList = new ArrayList<BusinessObject>();
				objList.add(object);
				theme.setRootObjects(objList);
			} else {
				objList.add(object);
			}
		} else {
			BusinessObject pObject = this.getClientBusinessObject(clientId).get(parentBusinessObjectId);
			object.setParentObject(pObject);
			List<BusinessObject> objList = pObject.getChildObjects();
			if (objList == null) {
				objList = new ArrayList<BusinessObject>();
				objList.add(object);
				pObject.setChildObjects(objList);
			} else {
				objList.add(object);
			}
		}
		getClientBusinessObject(clientId).put(objectId, object);
		return object;
	}

	/**
	 * The name is made unique with getNewName and the alias made unique among its new siblings
	 * with getNewAlias; then one attribute is created for each field of the table.
	 */
	public BusinessObject createBusinessObjectByTable(String clientId,
			String themeType, String parentBusinessObjectId, String tableId) {
		BusinessObject object = new BusinessObject();
		BasicTable bTable = MetaDataServiceImpl.getInstance().getTable(tableId);
		String newName = getNewName(clientId, themeType, bTable.getName(), "BUSINESS_OBJECT");
		object.setName(newName);		
		object.setDesc(bTable.getDesc());
		
		BusinessTheme theme = getTheme(clientId);
		object.setTheme(theme);
		object.setDataSource(theme.getDataSource());
		String objectId = buildBizObjID(theme, newName);
		object.setId(objectId);
		
		// The alias check needs the sibling set: root objects when there is no parent, otherwise
		// the parent's children and attributes.
		if (parentBusinessObjectId == null) {
			object.setAlias(getNewAlias(null, bTable.getAlias(), theme));
			object.setParentObject(null);
			List<BusinessObject> objList = theme.getRootObjects();
			if (objList == null) {
				objList = new ArrayList<BusinessObject>();
				objList.add(object);
				theme.setRootObjects(objList);
			} else {
				objList.add(object);
			}
		} else {
			BusinessObject pObject = this.getClientBusinessObject(clientId).get(parentBusinessObjectId);
			object.setAlias(getNewAlias(pObject, bTable.getAlias(), theme));
			object.setParentObject(pObject);
			List<BusinessObject> objList = pObject.getChildObjects();
			if (objList == null) {
				objList = new ArrayList<BusinessObject>();
				objList.add(object);
				pObject.setChildObjects(objList);
			} else {
				objList.add(object);
			}
		}
		// Registering the object before its attributes are built is required, because
		// createBusinessAttribute2 finds the parent by this id in the object map.
		getClientBusinessObject(clientId).put(objectId, object);	
		
		// Each new attribute is put into the attribute map as it is created, so getNewName for the
		// next field already sees the names used earlier in this loop; the table name becomes part
		// of each attribute id.
		List<BasicField> fieldList = MetaDataServiceImpl.getInstance().getFields(tableId);
		if (fieldList != null) {
			for (BasicField field: fieldList) {
				createBusinessAttribute2(clientId, objectId, bTable.getName(),
					getNewName(clientId, themeType, field.getName(), "BUSINESS_ATTRIBUTE"), field.getAlias(), field.getDesc(), field.getDataType(), field.getDataFormat(),
					"", ExpressionService.getInstance().getTextExprFromBaseFieldId(field.getId()), 
					TakePartInGroup.AUTO, true);
			}
		}

		return object;		
	}

	public BusinessObject getBusinessObject(String clientId,
			String businessObjectId) {
		return this.getClientBusinessObject(clientId).get(businessObjectId);
	}

	public void updateBusinessObject(String clientId, String businessObjectId,
			String alias, String desc) {
		BusinessObject object = this.getClientBusinessObject(clientId).get(businessObjectId);
		object.setAlias(alias);
		object.setDesc(desc);
	}

	/**
	 * Passes a null table name, so the id has no table segment.
	 */
	public BusinessAttribute createBusinessAttribute(String clientId,
			String parentBusinessObjectId, String name, String alias,
			String desc, ValueType valueType, String format, String condition,
			String expression, TakePartInGroup isInGroup, boolean isBuildSql) {
		return createBusinessAttribute2(clientId, parentBusinessObjectId, null,
			name, alias, desc, valueType, format, condition, expression, isInGroup, isBuildSql);
	}

	/**
	 * The id is built from data source, theme, optional table and name: with data source "ds1",
	 * theme "Sales", table "ORDERS" and name "AMOUNT" it is "BIZATTR.ds1.Sales.ORDERS.AMOUNT", and
	 * without a table "BIZATTR.ds1.Sales.AMOUNT". The parent must already be in the object map.
	 */
	public BusinessAttribute createBusinessAttribute2(String clientId,
			String parentBusinessObjectId, String tableName, String name, String alias,
			String desc, ValueType valueType, String format, String condition,
			String expression, TakePartInGroup isInGroup, boolean isBuildSql) {
		BusinessAttribute attribute = new BusinessAttribute();
		attribute.setName(name);
		attribute.setAlias(alias);
		attribute.setDesc(desc);
		attribute.setDataType(valueType);
		attribute.setDataFormat(format);
		attribute.setCondition(condition);
		attribute.setExpressionText(expression);	
		attribute.setIsInGroup(isInGroup);
		attribute.setIsBuildSql(isBuildSql);
		
		BusinessObject pObject = this.getClientBusinessObject(clientId).get(parentBusinessObjectId);
		attribute.setObject(pObject);
		
		BusinessTheme theme = getTheme(clientId);
		attribute.setTheme(theme);
		attribute.setDataSource(theme.getDataSource());
		
		String attributeId = buildBizAttrID(theme, tableName, name);
		attribute.setId(attributeId);

		List<BusinessAttribute> attrList = pObject.getAttributes();
		if (attrList == null) {
			attrList = new ArrayList<BusinessAttribute>();
			attrList.add(attribute);
			pObject.setAttributes(attrList);
		} else {
			attrList.add(attribute);
		}
		
		// Registration in the attribute map is what lets getBusinessAttribute, isExistName and the
		// delete and move calls find this attribute later.
		this.getClientAttribute(clientId).put(attributeId, attribute);
		return attribute;
	}
	
	/**
	 * Name checks ignore case and cover every object (or attribute) in this client's session map,
	 * not just siblings. With themeType "UPDATE" the stored theme is also asked, which covers
	 * elements present in storage but not in the session map. The BUSINESS_THEME branch ignores
	 * name and passes only the theme; any other type returns false.
	 */
	public boolean isExistName(String clientId, String themeType, String name, String type){		
		if ("BUSINESS_OBJECT".equals(type)) {
			HashMap<String, BusinessObject> objetsHash = this.getClientBusinessObject(clientId);			
			for (Map.Entry<String,BusinessObject> tmp: objetsHash.entrySet()) {
				if (name.equalsIgnoreCase(tmp.getValue().getName())) {
					return true;
				}
			}		
			
			if ("UPDATE".equalsIgnoreCase(themeType)) {				
				if (MetaDataServiceImpl.getInstance().isBusinessObjectNameExist(
						this.getTheme(clientId), name)) {
					return true;
				}
			}
		} else if ("BUSINESS_ATTRIBUTE".equals(type)) {
			HashMap<String, BusinessAttribute> bObject = this.getClientAttribute(clientId);
			for (Map.Entry<String,BusinessAttribute> tmp: bObject.entrySet()) {
				if (name.equalsIgnoreCase(tmp.getValue().getName())) {
					return true;
				}
			}			
			
			if ("UPDATE".equalsIgnoreCase(themeType)) {				
				if (MetaDataServiceImpl.getInstance().isBusinessAttributeNameExist(
						this.getTheme(clientId), name)) {
					return true;
				}
			}
		} else if ("BUSINESS_THEME".equals(type)) {
			if (MetaDataServiceImpl.getInstance().isThemeNameExist(this.getTheme(clientId))) {
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * Tries the name unchanged first, then appends 0, 1, 2 and so on: if "AMOUNT" and "AMOUNT0"
	 * are taken, the result is "AMOUNT1". The loop has no upper bound and stops at the first free
	 * name.
	 */
	private String getNewName(String clientId, String themeType, String oldName, String type) {
		String newName = oldName;
		for (int i = -1; ; i++) {
			if (i != -1)
				newName = oldName + i;
			if (!isExistName(clientId, themeType, newName, type)) {
				return newName;
			}
		}
	}
	
	/**
	 * Compares aliases exactly, case included, and only among siblings. At root level only root
	 * objects are checked; under a parent, both child objects and attributes are checked, so
	 * objects and attributes share one alias space per parent. The theme is read only when
	 * parentObj is null.
	 */
	public boolean isExistAlias(BusinessObject parentObj, String newName, BusinessTheme theme) {
		List<BusinessObject> bizObjList = null;
		List<BusinessAttribute> bizAttrList = null;
		if (parentObj == null) {			
			bizObjList = theme.getRootObjects();			
		} else {
			bizObjList = parentObj.getChildObjects();
			bizAttrList = parentObj.getAttributes();
		}
		if (bizObjList != null) {
			for (BusinessObject bizObj : bizObjList) {
				if (newName.equals(bizObj.getAlias())) {
					return true;
				}
			}
		}
		
		if (bizAttrList != null) {
			for (BusinessAttribute bizAttr : bizAttrList) {
				if (newName.equals(bizAttr.getAlias())) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * An empty alias is returned as is, with no suffix; otherwise suffixes follow the same 0, 1, 2
	 * scheme as getNewName.
	 */
	private String getNewAlias(BusinessObject parentObj, String oldName, BusinessTheme theme) {
		if ("".equals(oldName)) return "";
		
		String newName = oldName;
		for (int i = -1; ; i++) {
			if (i != -1)
				newName = oldName + i;
			if (!isExistAlias(parentObj, newName, theme)) {
				return newName;
			}
		}
	}

	/**
	 * Fills an attribute from a stored field with fixed defaults: empty condition, AUTO grouping
	 * and SQL building on. The parent is looked up before the alias so the alias is unique among
	 * that parent's children; the theme argument is null because it is only read when there is no
	 * parent. The id includes the field's table name.
	 */
	public BusinessAttribute createBusinessAttributeByField(String clientId,
			String themeType, String parentBusinessObjectId, String fieldId) {
		BusinessAttribute attribute = new BusinessAttribute();
		BasicField bField = MetaDataServiceImpl.getInstance().getField(fieldId);
		String newName = getNewName(clientId, themeType, bField.getName(), "BUSINESS_ATTRIBUTE");
		attribute.setName(newName);
		attribute.setDesc(bField.getDesc());
		attribute.setDataType(bField.getDataType());
		attribute.setDataFormat(bField.getDataFormat());
		attribute.setCondition("");
		attribute.setIsInGroup(TakePartInGroup.AUTO);
		attribute.setIsBuildSql(true);
		attribute.setExpressionText(ExpressionService.getInstance().getTextExprFromBaseFieldId(bField.getId()));
		BusinessObject pObject = this.getClientBusinessObject(clientId).get(parentBusinessObjectId);
		attribute.setAlias(getNewAlias(pObject, bField.getAlias(), null));
		attribute.setObject(pObject);
		
		BusinessTheme theme = getTheme(clientId);
		attribute.setTheme(theme);
		attribute.setDataSource(theme.getDataSource());
		
		String attributeId = buildBizAttrID(theme, bField.getTable().getName(), newName);
		attribute.setId(attributeId);

		List<BusinessAttribute> attrList = pObject.getAttributes();
		if (attrList == null) {
			attrList = new ArrayList<BusinessAttribute>();
			attrList.add(attribute);
			pObject.setAttributes(attrList);
		} else {
			attrList.add(attribute);
		}
		
		this.getClientAttribute(clientId).put(attributeId, attribute);
		return attribute;
	}

	/**
	 * Unlike the field version, condition, grouping and the SQL flag are copied from the
	 * calculated field, and the id has no table segment.
	 */
	public BusinessAttribute createBusinessAttributeByCalfield(String clientId,
			String themeType, String parentBusinessObjectId, String fieldId) {
		BusinessAttribute attribute = new BusinessAttribute();
		CalcField cField = MetaDataServiceImpl.getInstance().getCalcField(fieldId);
		String newName = getNewName(clientId, themeType, cField.getName(), "BUSINESS_ATTRIBUTE");
		attribute.setName(newName);
		attribute.setDesc(cField.getDesc());
		attribute.setDataType(cField.getDataType());
		attribute.setDataFormat(cField.getDataFormat());
		attribute.setCondition(cField.getCondition());
		attribute.setExpressionText(ExpressionService.getInstance().getTextExprFromBaseFieldId(cField.getId()));	
		attribute.setIsInGroup(cField.getIsInGroup());
		attribute.setIsBuildSql(cField.getIsBuildSql());
		
		BusinessObject pObject = this.getClientBusinessObject(clientId).get(parentBusinessObjectId);
		attribute.setAlias(getNewAlias(pObject, cField.getAlias(), null));
		attribute.setObject(pObject);
		
		BusinessTheme theme = getTheme(clientId);
		attribute.setTheme(theme);
		attribute.setDataSource(theme.getDataSource());
		
		String attributeId = buildBizAttrID(theme, null, newName);
		attribute.setId(attributeId);

		List<BusinessAttribute> attrList = pObject.getAttributes();
		if (attrList == null) {
			attrList = new ArrayList<BusinessAttribute>();
			attrList.add(attribute);
			pObject.setAttributes(attrList);
		} else {
			attrList.add(attribute);
		}
		
		this.getClientAttribute(clientId).put(attributeId, attribute);
		return attribute;
	}

	/**
	 * Reads only from the session map, so it returns null for attributes that were never created
	 * or fetched in this session.
	 */
	public BusinessAttribute getBusinessAttribute(String clientId,
			String businessAttributeId) {
		return this.getClientAttribute(clientId).get(businessAttributeId);
	}

	
	/**
	 * Loads from storage through the DAO and bypasses the session, so unsaved edits are not
	 * visible here.
	 */
	public BusinessAttribute getBusinessAttributeByID(
			String businessAttributeId) {		
		return (BusinessAttribute)GaltaNorDAOFactory.getBusinessAttributeDAO().load(businessAttributeId);
	}

	/**
	 * Descendants are pruned from the session maps first, then the object is detached from its
	 * parent's list or the theme's root list, and only then is its own map entry removed.
	 */
	public void deleteBusinessObject(String clientId, String businessObjectId) {
		BusinessObject object = this.getClientBusinessObject(clientId).get(businessObjectId);
		this.removeChild(clientId, object);
		BusinessObject pObject = object.getParentObject();
		if (pObject == null) {
			getTheme(clientId).getRootObjects().remove(object);
		} else {
			pObject.getChildObjects().remove(object);
		}
		getClientBusinessObject(clientId).remove(businessObjectId);
	}
	
	/**
	 * Only the session maps are pruned; the object's own lists stay as they are. Each attribute
	 * and child is found by scanning the map values with equals and removing the first match, so
	 * elements never put in a map are skipped. The recursion clears a child's own descendants
	 * before the child's map entry is removed.
	 */
	private void removeChild(String clientId, BusinessObject object){
        //remove the attributes
		List<BusinessAttribute> attrList = object.getAttributes();
		if (attrList != null) {
			for (BusinessAttribute attr : attrList) {
				HashMap<String, BusinessAttribute> attrMap = this.getClientAttribute(clientId);
				Iterator<Map.Entry<String, BusinessAttribute>> it = attrMap.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<String, BusinessAttribute> tmp = it.next();
					if(attr.equals(tmp.getValue())){
						it.remove();
						break;
					}
				}
			}
		}
        //remove the sub elements
		List<BusinessObject> objectList = object.getChildObjects();
		if(objectList != null){
			for(BusinessObject obj: objectList){
				this.removeChild(clientId, obj);
				HashMap<String, BusinessObject> objMap = this.getClientBusinessObject(clientId);
				Iterator<Map.Entry<String, BusinessObject>> it = objMap.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<String, BusinessObject> tmp = it.next();
					if(obj.equals(tmp.getValue())){
						it.remove();
						break;
					}
				}
			}
		}
	}

	/**
	 * The attribute must be in the session map; it is removed from its parent's list and from the
	 * map, while any stored copy is left to the next save.
	 */
	public void deleteBusinessAttribute(String clientId,
			String businessAttributeId) {
		BusinessAttribute attr = this.getClientAttribute(clientId).get(businessAttributeId);
		BusinessObject object = attr.getObject();
		object.getAttributes().remove(attr);
		getClientAttribute(clientId).remove(businessAttributeId);
	}

	/**
	 * Overwrites every editable field; name and id stay unchanged, so the id still reflects the
	 * name given at creation.
	 */
	public void updateBusinessAttribute(String clientId,
			String businessAttributeId, String alias, String desc,
			ValueType valueType, String format, String condition,
			String expression, TakePartInGroup isInGroup, boolean isBuildSql) {
		BusinessAttribute attr = this.getClientAttribute(clientId).get(businessAttributeId);
		attr.setAlias(alias);
		attr.setDesc(desc);
		attr.setDataType(valueType);
		attr.setDataFormat(format);
		attr.setCondition(condition);
		attr.setIsInGroup(isInGroup);
		attr.setExpressionText(expression);
		attr.setIsBuildSql(isBuildSql);
	}

	/**
	 * The object is detached first, so its own alias no longer counts against it when getNewAlias
	 * checks the destination; if a sibling there already has the alias, a numeric suffix is added.
	 * The id is not rebuilt.
	 */
	public BusinessObject moveBusinessObject(String clientId,
			String businessObjectId, String destParentId) {
		BusinessObject object = this.getClientBusinessObject(clientId).get(businessObjectId);

		BusinessObject oldParent = object.getParentObject();
		if (oldParent == null) {
			getTheme(clientId).getRootObjects().remove(object);
		} else {
			oldParent.getChildObjects().remove(object);
		}

		if (destParentId == null) {
			BusinessTheme theme  = this.getTheme(clientId);
			// At root level the theme is passed because getNewAlias reads the root list when there
			// is no parent.
			object.setAlias(getNewAlias(null, object.getAlias(), theme));
			theme.getRootObjects().add(object);
			object.setParentObject(null);
		} else {
			BusinessObject newParent = this.getClientBusinessObject(clientId).get(destParentId);
			object.setAlias(getNewAlias(newParent, object.getAlias(), null));
			List<BusinessObject> children = newParent.getChildObjects();
			if (children == null) {
				children = new ArrayList<BusinessObject>();
				children.add(object);
				newParent.setChildObjects(children);
			} else {
				children.add(object);
			}
			object.setParentObject(newParent);
		}
		return object;
	}

	/**
	 * A move to the current parent returns early, with ids compared ignoring case, so the alias is
	 * not changed; otherwise the attribute is detached, re-aliased against the new parent's
	 * children and attributes, and attached.
	 */
	public BusinessAttribute moveBusinessAttribute(String clientId,
			String businessAttributeId, String destParentId) {
		BusinessAttribute attr = this.getClientAttribute(clientId).get(businessAttributeId);

		BusinessObject oldParent = attr.getObject();
		if (oldParent.getId().equalsIgnoreCase(destParentId)) {
			return attr;
		}
		oldParent.getAttributes().remove(attr);
		
		BusinessObject newParent = this.getClientBusinessObject(clientId).get(destParentId);
		attr.setAlias(getNewAlias(newParent, attr.getAlias(), null));
		List<BusinessAttribute> attrList = newParent.getAttributes();
		if (attrList == null) {
			attrList = new ArrayList<BusinessAttribute>();
			attrList.add(attr);
			newParent.setAttributes(attrList);
		} else {
			attrList.add(attr);
		}
		attr.setObject(newParent);

		return attr;
	}
	
	/**
	 * Registers each child object in the session map so later id-based calls can find it; returns
	 * the object's own list, or null when it has none.
	 */
	public List<BusinessObject> getChildBusinessObjects(String clientId, String businessObjectId){
		List<BusinessObject> objectList = this.getClientBusinessObject(clientId).get(businessObjectId).getChildObjects();
		if(objectList != null){
			for(BusinessObject object: objectList){
				this.getClientBusinessObject(clientId).put(object.getId(), object);
			}
		}
		return objectList;
	}
	
	/**
	 * Replaces the object's child list with the given list, which is how the ordered list is
	 * written back.
	 */
	private void setChildBusinessObjects(String clientId, String businessObjectId, List list){
		this.getClientBusinessObject(clientId).get(businessObjectId).setChildObjects(list);
	}
	
	
	/**
	 * Registers each attribute in the session map for later id lookups and returns the object's
	 * own list, or null.
	 */
	public List<BusinessAttribute> getChildBusinessAttributes(String clientId, String businessObjectId){
		List<BusinessAttribute> attrList = this.getClientBusinessObject(clientId).get(businessObjectId).getAttributes();
		if(attrList != null){
			for(BusinessAttribute attr: attrList){
				this.getClientAttribute(clientId).put(attr.getId(), attr);
			}
		}
		return attrList;
	}
	
	private void setChildBusinessAttributes(String clientId, String businessObjectId, List list){
		this.getClientBusinessObject(clientId).get(businessObjectId).setAttributes(list);
	}

	/**
	 * Returns a list of exactly two entries: the ordered child objects, then the ordered
	 * attributes, either of which may be null. Both ordered lists are written back to the object,
	 * so the model keeps the order shown in the tree.
	 */
	public List<List> getBusinessObjectChildren(String clientId,
			String businessObjectId) {
		List<List> ret = new ArrayList<List>();
		ICatalogTreeModule catalog = CatalogTreeModule.getInstance();
        //ordered the sub BusinessObject
		List objectList = this.getChildBusinessObjects(clientId, businessObjectId);
		if(objectList != null){
			objectList = (List)catalog.orderResource(objectList);
			this.setChildBusinessObjects(clientId, businessObjectId, objectList);
		}
		List attributeList = this.getChildBusinessAttributes(clientId, businessObjectId);
		if(attributeList != null){
			attributeList = (List)catalog.orderResource(attributeList);	
			this.setChildBusinessAttributes(clientId, businessObjectId, attributeList);
		}
		ret.add(objectList);
		ret.add(attributeList);				
		return ret;
	}

	/**
	 * A null relation pane id clears the table link view. The id returned by the save is stored on
	 * the theme, so later update and deleteElement calls act on the stored copy; the creation is
	 * logged under that id.
	 */
	public String saveAs(String clientId, String parentNodeId,
			String relationPaneId, String alias, String desc) {
		BusinessTheme theme = this.getTheme(clientId);
		theme.setAlias(alias);
		theme.setDesc(desc);
		if(relationPaneId == null){
			theme.setTableLinkView(null);
		}else{
		    theme.setTableLinkView(MetaDataServiceImpl.getInstance().getTableLinkView(relationPaneId));		
		}
		String themeId = MetaDataServiceImpl.getInstance().saveBizTheme(parentNodeId, theme);
		theme.setId(themeId);
		OperationLog.getInstance().addOperationLog(CatalogElementType.BUSINESS_THEME, theme.getId(), theme.getAlias(), "", OperationType.BUSINESS_THEME_CREATE);
		return themeId;
	}

	/**
	 * Persists alias and description of a theme that already has an id, then logs the update.
	 */
	public void update(String clientId, String alias, String desc) {
		BusinessTheme theme = this.getTheme(clientId);
		theme.setAlias(alias);
		theme.setDesc(desc);
		MetaDataServiceImpl.getInstance().updateBizTheme(theme);
		OperationLog.getInstance().addOperationLog(CatalogElementType.BUSINESS_THEME, theme.getId(), theme.getAlias(), "", OperationType.BUSINESS_THEME_UPDATE);
	}

	/**
	 * A theme that was never saved has no id, so nothing is deleted; session state is not touched
	 * either way.
	 */
	public void deleteElement(String clientId) {
		String themeId = this.getTheme(clientId).getId();
		if(themeId != null){
		    GaltaNorModule.getInstance().getCatalogTreeModule().deleteCatalogElement(themeId);
		}
	}

	/**
	 * Only the object and attribute maps are dropped; the theme stays in the session under its
	 * client id and in the name map.
	 */
	public void cleanEnv(String clientId) {
		this.removeClientBusinessObject(clientId);
		this.removeClientAttribute(clientId);
	}
	
	/**
	 * Segments are joined with dots; the table segment is left out when the table name is null or
	 * empty.
	 */
	private String buildBizAttrID(BusinessTheme theme, String tableName, String fieldName){
		StringBuilder builder = new StringBuilder("");
		builder.append("BIZATTR.").append(theme.getDataSource().getName())
			.append(".").append(theme.getName());
		if(!StringUtil.isNullOrEmpty(tableName)){
			builder.append(".").append(tableName);
		}
		builder.append(".").append(fieldName);
		return builder.toString();
	}
	
	/**
	 * Format is "BIZOBJ." followed by data source name, theme name and object name, joined with
	 * dots.
	 */
	private String buildBizObjID(BusinessTheme theme, String name){
		StringBuilder builder = new StringBuilder("");
		builder.append("BIZOBJ.").append(theme.getDataSource().getName())
			.append(".").append(theme.getName())
			.append(".").append(name);		
		return builder.toString();
	}

	/**
	 * True only when the theme loads and either dsId is null or equals the theme's data source id
	 * ignoring case; any exception counts as not accessible. The loaded theme is not put into the
	 * session.
	 */
	public boolean isAccessibleThemeNode(String themeId, String dsId){
		try{
		    BusinessTheme bizTheme = MetaDataServiceImpl.getInstance().openBizTheme(themeId);	    
		    if(bizTheme == null || (dsId != null && !dsId.equalsIgnoreCase(bizTheme.getDataSource().getId()))){
			    return false;
		    }    
		    return true;
		}catch (Exception ex){
			return false;
		}
	}
	
	/**
	 * The DAO keeps at most one reference per attribute id; returns null, not an empty list, when
	 * there is none.
	 */
	public List <BusinessAttrRefParam> getRefByAttrId(String id){
		BusinessAttrRefParam temp =
			(BusinessAttrRefParam)GaltaNorDAOFactory.getBusinessAttrRefParamDAO().getOne(id);
		List<BusinessAttrRefParam> re = null;
		if(temp != null){
			re = new ArrayList<BusinessAttrRefParam>();
			re.add(temp);
		}
		return re;
	}
	
	public List <BusinessAttrRefParam> getRefByParamId(String id){
		return (List<BusinessAttrRefParam>)GaltaNorDAOFactory.getBusinessAttrRefParamDAO().getByParamid(id);		
	}
	
	/**
	 * The first six characters of the id are cut off before the lookup, so an id shorter than six
	 * characters throws.
	 */
	public List <BusinessAttrRefParam> getRefByThemeId(String id){
		String subid = id.substring(6);
		return (List<BusinessAttrRefParam>)GaltaNorDAOFactory.getBusinessAttrRefParamDAO().getByThemeid(subid);
	}
	
	/**
	 * Works as an insert-or-update keyed by attribute id, so each attribute has at most one
	 * reference. A new reference gets a fresh relation id; an existing one keeps its relation id
	 * and has its parameter and operation overwritten.
	 */
	public BusinessAttrRefParam addOneRef(String attrid, String paramid, String opp){
		BusinessAttrRefParam newone = null;
		newone = (BusinessAttrRefParam)GaltaNorDAOFactory.getBusinessAttrRefParamDAO().getOne(attrid);
		if( newone == null ){
			newone = new BusinessAttrRefParam();
			newone.setRelationid(UUIDGenerator.generate());
			newone.setAttrid(attrid);
			newone.setOperation(opp);
			newone.setParamid(paramid);
			GaltaNorDAOFactory.getBusinessAttrRefParamDAO().save(newone);
		}else{
			newone.setAttrid(attrid);
			newone.setOperation(opp);
			newone.setParamid(paramid);
			GaltaNorDAOFactory.getBusinessAttrRefParamDAO().update(newone);
		}
		return newone;
	}
	
	/**
	 * Deletes only when the stored reference for the attribute points to the given parameter;
	 * otherwise nothing changes and false is returned.
	 */
	public boolean delOneRef(String attrid, String paramid){
		boolean deleted = false;
		BusinessAttrRefParam temp =
			(BusinessAttrRefParam)GaltaNorDAOFactory.getBusinessAttrRefParamDAO().getOne(attrid);
		if(temp != null && paramid.equals(temp.getParamid())){
			GaltaNorDAOFactory.getBusinessAttrRefParamDAO().delete(temp);
			deleted = true;
		}
		return deleted;
	}
}
