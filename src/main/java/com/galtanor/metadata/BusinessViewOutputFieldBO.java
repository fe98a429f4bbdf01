/*
 * Represents one output column of a business view that points at another field held in the
 * metadata runtime context. An instance can be built from a referenced field id, from an XML
 * element, or from a stored record loaded by id, and getXmlNode writes the same attributes that
 * the XML constructor reads back. The name and data type fall back to the referenced field, which
 * is looked up on first use and then cached. getId joins the view id with either fid or the
 * referenced id, and getFidFromId recovers fid by cutting off the first two dot-separated parts,
 * so the id format and that parser must change together.
 */
package com.galtanor.metadata;

import bof.BOFException;
import bof.util.JSONFields;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.expression.ParamValue;
import com.galtanor.report.OrderByType;
import com.galtanor.repository.BusinessView;
import com.galtanor.repository.BusinessViewOutputField;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.AggregateMethod;
import com.galtanor.util.FieldType;
import com.galtanor.util.SQLPartType;
import com.galtanor.util.SessionUUIDGenerator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@JSONFields(fields = {"id", "name", "alias", "desc", "dataFormat",
					  "dataType", "fieldType","aggregateMethod", "orderby", "transformRule", "orderbyLevel"})
public class BusinessViewOutputFieldBO extends AbstractFieldBO {
    
	/**
	 * 字段标识，用于组成getId()返回的ID
	 */
	private String fid;
    // Id of the field this column points at. For a text field it starts with "TEXT_FIELD.", and
    // getSQLPart strips that prefix.
    private String referencedFieldId;
    private String businessViewId;
    private FieldType referencedFieldType;
    // Null until the first getReferencedField call, then kept for the object's lifetime.
    private AbstractFieldBO referencedField;
    private OrderByType orderby = OrderByType.NONE;
    private String transformRule;
    // Null means the type is taken from the referenced field in getDataType.
    private ValueType dataType;
    private int orderbyLevel = -1;// 表示此字段是第几个排序字段，默认为-1

    public static final String ATTR_NAME = "name";
    public static final String ATTR_REFERENCED_FIELD_ID = "referenced-field-id";
    public static final String ATTR_REFERENCED_FIELD_TYPE = "referenced-field-type";
    public static final String ATTR_BUSINESS_VIEW_ID = "business-view-id";
    public static final String ATTR_ORDERBY = "orderby";
    public static final String ATTR_TRANSFORM_RULE = "transform-rule-id";
    public static final String ATTR_ORDERBY_LEVEL = "orderby-level";

    // Name, alias, description and format are copied from the referenced field once, here; an
    // empty alias falls back to the name. A new random fid makes the id unique within the view. A
    // null or blank id throws before any lookup.
    public BusinessViewOutputFieldBO(String referencedFieldId, String businessViewId) {
        if (referencedFieldId == null || referencedFieldId.trim().length() == 0) {
            throw new BOFException(GaltaNorErrorCode.UNKOWN_ERROR);
        }
        AbstractFieldBO tmpField = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchAbstractFieldBO(
                referencedFieldId);
        this.referencedFieldId = referencedFieldId;
        this.referencedFieldType = tmpField.getFieldType();
        this.alias = StringUtil.isNullOrEmpty(tmpField.getAlias()) ? tmpField.getName() : tmpField.getAlias();
        this.dataFormat = tmpField.getDataFormat();
        this.desc = tmpField.getDesc();
        this.name = tmpField.getName();
        this.businessViewId = businessViewId;
        this.fid = UUIDGenerator.generate();
    }

    // The element must carry a referenced-field-type holding a FieldType constant name, or valueOf
    // throws IllegalArgumentException. Blank optional attributes keep their defaults.
    public BusinessViewOutputFieldBO(Element node) {
        this.loadBasicInfoFromXml(node);
        this.businessViewId = node.getAttribute(ATTR_BUSINESS_VIEW_ID);
        this.referencedFieldId = node.getAttribute(ATTR_REFERENCED_FIELD_ID);
        this.referencedFieldType = Enum.valueOf(FieldType.class, node.getAttribute(ATTR_REFERENCED_FIELD_TYPE));

        // DOM getAttribute returns an empty string for an absent attribute, so a missing data-type
        // leaves dataType null and the type is inherited.
        if (node.getAttribute("data-type").trim().length() > 0) {
            this.dataType = ValueType.valueOf(node.getAttribute("data-type"));
        }
        String tmp = node.getAttribute(ATTR_ORDERBY);
        if (tmp != null && !"".equals(tmp.trim())) {
            orderby = OrderByType.valueOf(tmp);
        }

        tmp = node.getAttribute(ATTR_TRANSFORM_RULE);
        if (tmp != null && !"".equals(tmp.trim())) {
            this.transformRule = tmp;
        }

        tmp = node.getAttribute(ATTR_ORDERBY_LEVEL);
        if (tmp != null && !"".equals(tmp.trim())) {
            this.orderbyLevel = Integer.parseInt(tmp);
        }
        
        // For example, id "BizViewOutField.v1.abc" gives fid "abc". An id with fewer than two dots
        // leaves fid null.
        tmp = node.getAttribute("id");
        if(tmp != null && !"".equals(tmp.trim()))
        	this.fid = getFidFromId(tmp);
    }

    // data-type is written from getDataType, so an inherited type becomes explicit after a write
    // and reload. An orderbyLevel of -1 is written as "-1" and parses back unchanged.
    @Override
    public Element getXmlNode(Document doc) {
        Element ret = this.getBasicXmlNode(doc);
        ret.setAttribute(ATTR_NAME, this.getName());
        ret.setAttribute(ATTR_BUSINESS_VIEW_ID, businessViewId);
        ret.setAttribute(ATTR_REFERENCED_FIELD_ID, referencedFieldId);
        ret.setAttribute(ATTR_REFERENCED_FIELD_TYPE, referencedFieldType.toString());
        ret.setAttribute(ATTR_ORDERBY, orderby.toString());
        ret.setAttribute(ATTR_TRANSFORM_RULE, transformRule);
        ret.setAttribute(ATTR_ORDERBY_LEVEL, String.valueOf(orderbyLevel));
        ret.setAttribute("data-type", getDataType().toString());
        return ret;
    }

    // Sets the values as given, with no fallback of an empty alias to the name.
    public void setFieldInfo(String name, String alias, String desc, String dataFormat, AggregateMethod aggregateMethod) {
        this.name = name;
        this.alias = alias;
        this.desc = desc;
        this.dataFormat = dataFormat;
        this.aggregateMethod = aggregateMethod;
    }

    public String getReferencedFieldId() {
        return this.referencedFieldId;
    }

    public FieldType getReferencedFieldType() {
        return this.referencedFieldType;
    }

    public String getBusinessViewId() {
        return this.businessViewId;
    }

    // businessViewId is overwritten with the given view's id before setId, so the id written uses
    // the new view.
    public BusinessViewOutputField toBusinessViewOutputField(BusinessView businessView) {
        BusinessViewOutputField field = new BusinessViewOutputField();
        field.setAlias(this.getAlias());
        field.setDesc(this.getDesc());
        field.setName(this.getName());
        field.setView(businessView);
        this.businessViewId = field.getView().getId();
        field.setId(this.getId());
        return field;
    }

    // Checks that the stored record exists, then copies the reference data from the output field
    // of the same id in that view's in-memory copy. Either one missing throws. name is not copied,
    // so getName later falls back to the referenced field's name.
    public BusinessViewOutputFieldBO(String ID) {
        BusinessViewOutputField field = (BusinessViewOutputField) GaltaNorDAOFactory.getBusinessViewFieldDAO().load(ID);
        if (field == null) {
            throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_RUNTIME_FIELD_NOT_EXSIST).setDetail("ID:" + ID);
        }
        this.businessViewId = field.getView().getId();
        // 查找BusinessView
        BusinessViewBO tmpView = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchBusinessView(field.getView().getId());
        BusinessViewOutputFieldBO tmpField = tmpView.getOutputFieldById(ID);
        if (tmpField != null) {
            this.referencedFieldId = tmpField.getReferencedFieldId();
            this.referencedFieldType = tmpField.getReferencedFieldType();
            this.businessViewId = tmpField.getBusinessViewId();
            this.alias = tmpField.getAlias();
            this.desc = tmpField.getDesc();
            this.dataFormat = tmpField.getDataFormat();
        } else {
            throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_RUNTIME_FIELD_NOT_EXSIST).setDetail("查询字段ID:" + ID);
        }
        
        // fid is taken from the in-memory field's id, so both objects yield the same getId.
        this.fid = getFidFromId(tmpField.getId());
    }

    @Override
    public Set<String> getParameterIDs() {
        return getReferencedField().getParameterIDs();
    }

    @Override
    public void setParametersValue(HashMap<String, ParamValue> parametersValue) {
    }

    // Builds "<view temp id>.<column>". A text field with id "TEXT_FIELD.price" gives column
    // "price". Other referenced fields use their temp id, and an empty reference uses the name.
    public SQLPart getSQLPart() {
      String tmpTableStr = SessionUUIDGenerator.buildTableTempID(this.getBusinessViewId());
      String tmpFieldStr = null;
      if(this.getReferencedFieldId() != null && !"".equals(this.getReferencedFieldId().trim())){
    	  if(this.referencedFieldType == FieldType.TEXT_FIELD){
    		  tmpFieldStr = referencedFieldId.substring("TEXT_FIELD.".length());
    	  }else{
    		  tmpFieldStr = SessionUUIDGenerator.buildFieldTempID(this.getReferencedFieldId());
    	  }
      }else{
    	  tmpFieldStr = this.getName();
      }
      String sqlStr = tmpTableStr + "."+ tmpFieldStr ;
      SQLPart ret = new SQLPart(SQLPartType.SQLFIELD,sqlStr);
      return ret;
    }

    @Override
    protected AbstractFieldBO getField() {
        return this.getReferencedField();
    }

    public AbstractFieldBO getReferencedField() {
        if (referencedField == null) {
            referencedField = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchAbstractFieldBO(referencedFieldId);
        }
        return referencedField;
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.BUSINESSVIEW_OUTPUT_FIELD;
    }

    /**
     * 引用存储过程字段时使用引用字段ID，其余情况使用fid组成ID
     */
    @Override
    public String getId() {
        // For procedure fields the id ends with referencedFieldId instead of fid. This check loads
        // the referenced field, so getId needs it to be resolvable.
        if (this.getReferencedField() instanceof BasicProcedureFieldBO) {
            return "BizViewOutField." + businessViewId + "." + referencedFieldId;
        }
        return "BizViewOutField." + businessViewId + "." + fid;
    }

	// The set holds this field only, not the referenced field.
	@Override
	public Set<AbstractFieldBO> getRelatedFields() {
		Set<AbstractFieldBO> rtn = new HashSet<AbstractFieldBO>();
		rtn.add(this);
		return rtn;
	}

	@Override
	public AbstractTable getTable() {
		// The business view itself serves as the table, found by businessViewId.
		return MetaDataRuntimeContext.getMetaDataRuntimeContext().searchInnerTable(businessViewId);
	}

	@Override
	public Set<String> getTableIDs() {
		Set<String> rtn = new HashSet<String>();
		rtn.add(getTable().getId());
		return rtn;
	}
	
	public ValueType getDataType(){
		if(dataType == null){
			return this.getField().getDataType();
		}else{
			return dataType;
		}		
	}
	
	public void setDataType(ValueType dataType){
		this.dataType = dataType;
	}

    // The first call with an empty name stores the referenced field's name. Later renames of that
    // field are not picked up.
    public String getName() {
        if(StringUtil.isNullOrEmpty(name)){
            name = this.getField().getName();
        }

        return name;
    }
	
	public OrderByType getOrderby(){
		return this.orderby;
	}
	
	public String getTransformRule(){
		return this.transformRule;
	}

	public void setOrderby(OrderByType orderby){
		this.orderby = orderby;
	}
	
	public void setTransformRule(String transformRule){
		 this.transformRule = transformRule;
	}

    public int getOrderbyLevel() {
        return orderbyLevel;
    }

    public void setOrderbyLevel(int orderbyLevel) {
        this.orderbyLevel = orderbyLevel;
    }
    
	// Equality depends only on getId, so two instances built in different ways match when their
	// view id and fid agree.
	@Override
	public boolean equals(Object obj){
		if(obj instanceof BusinessViewOutputFieldBO && ((BusinessViewOutputFieldBO)obj).getId().equals(this.getId()))
			return true;
		else
			return false;
	}

	// 取ID中第二个'.'之后的部分
	private String getFidFromId(String id) {
		// Takes everything after the second dot, so "a.b.c.d" gives "c.d". Fewer than two dots
		// gives null.
		String fid = id;
		int index = fid.indexOf('.');
		if(index < 0) return null;
		fid = fid.substring(index + 1);
		index = fid.indexOf('.');
		if(index < 0) return null;
		fid = fid.substring(index + 1);
		return fid;
	}

	
}
