/*
 * Binds a report's param element, which stores the id, entered value and display value, to the
 * repository parameter that the id resolves to. Nearly every other getter and setter forwards to
 * that parameter, so they need an id that resolved. getParamValue turns the entered text into a
 * typed expression value: it quotes strings, parses numbers and passes a database type to dates.
 * It uses the owning report's business view for the procedure and date handling. clone and the
 * c-prefixed fields keep an in-memory snapshot of name and values.
 */
package com.galtanor.report;

import bof.BOFException;
import bof.catalogtree.PurviewType;
import bof.config.ISystemConfig;
import bof.net.sf.json.JSONObject;
import bof.oltp.GaltaNorModule;
import bof.param.IParameter;
import bof.param.ParamType;
import bof.util.DBType;
import bof.util.StringUtil;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.expression.DateValue;
import com.galtanor.expression.MultiValue;
import com.galtanor.expression.NumValue;
import com.galtanor.expression.ParamValue;
import com.galtanor.expression.StrValue;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.Parameter;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.ComponentType;
import com.galtanor.util.DropDownTreeExtendType;
import com.galtanor.util.ParamExprType;
import com.galtanor.util.SysParams;

import org.w3c.dom.Element;

public class ReportParameterBO extends XmlObject implements IParameter {

	/**
	 * Null when the id is empty or unknown; the forwarding methods then fail.
	 */
	Parameter parameter;
	SimpleReportBO report;
	
	ReportParameterBO(Element elem,SimpleReportBO report) {
		super(elem);
		if(getId()!=null&&!"".equals(getId())){
			parameter = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchParameter(getId());
			if(parameter!=null&&parameter.getDataSource()!=null){
				parameter.getDataSource().getName();
			}
		}
		this.report = report;
	}
	
	/**
	 * Leaves element, parameter and report unset; clone fills in only the element.
	 */
	public ReportParameterBO() {
		super(null);
	}
	
	public Parameter getReferencedParameter() {
		return parameter;
	}

	public String getAlias() {
		// Alias and the other metadata setters write to the looked-up parameter object, not to the
		// element.
		return parameter.getAlias();
	}

	public void setAlias(String alias) {
		parameter.setAlias(alias);
	}

	public String getId() {
		return elem.getAttribute("id");
	}

	public void setId(String id) {
		// The access check runs before the lookup and before the id attribute is written.
		GaltaNorModule.getInstance().getCatalogTreeModule().assertAccessible(id, PurviewType.REF);
		parameter = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchParameter(id);
		if(parameter!=null&&parameter.getDataSource()!=null){
			parameter.getDataSource().getName();
		}
		elem.setAttribute("id", id);
	}
	
	public String getValue() {
		// DOM returns "" for a missing attribute, which getParamValue treats as no value.
		return elem.getAttribute("value");
	}

	public void setValue(String value) {
		elem.setAttribute("value", value);
	}

	public String getDisplayValue() {
		return elem.getAttribute("display-value");
	}

	public void setDisplayValue(String value) {
		elem.setAttribute("display-value", value);
	}

	public String getComponentDefine() {
		return parameter.getComponentDefine();
	}

	public ComponentType getComponentType() {
		return parameter.getComponentType();
	}

	public DataSource getDataSource() {
		return parameter.getDataSource();
	}

	public ParamExprType getDefaultType() {
		return parameter.getDefaultType();
	}

	public String getDefaultValue() {
		return parameter.getDefaultValue();
	}

	public String getDesc() {
		return parameter.getDesc();
	}

	public String getName() {
		return parameter.getName();
	}

	public ParamExprType getStandByType() {
		return parameter.getStandByType();
	}

	public String getStandByValue() {
		return parameter.getStandByValue();
	}

	public ValueType getType() {
		return parameter.getType();
	}

	@Override
	public int hashCode() {
		return parameter.hashCode();
	}

	public boolean isDisplay() {
		return parameter.isDisplay();
	}

	public boolean isManual() {
		return parameter.isManual();
	}

	public void setComponentDefine(String componentDefine) {
		parameter.setComponentDefine(componentDefine);
	}

	public void setComponentType(ComponentType componentType) {
		parameter.setComponentType(componentType);
	}


	public void setDataSource(DataSource dataSource) {
		parameter.setDataSource(dataSource);
	}

	public void setDefaultType(ParamExprType defaultType) {
		parameter.setDefaultType(defaultType);
	}

	public void setDefaultValue(String defaultValue) {
		parameter.setDefaultValue(defaultValue);
	}

	public void setDesc(String desc) {
		parameter.setDesc(desc);
	}

	public void setDisplay(boolean display) {
		parameter.setDisplay(display);
	}


	public void setManual(boolean manual) {
		parameter.setManual(manual);
	}

	public void setName(String name) {
		parameter.setName(name);
	}

	public void setStandByType(ParamExprType standByType) {
		parameter.setStandByType(standByType);
	}

	
	public void setStandByValue(String standByValue) {
		parameter.setStandByValue(standByValue);
	}

	public void setType(ValueType type) {
		parameter.setType(type);
	}

	public ParamExprType getRootType() {
		return parameter.getRootType();
	}

	public String getCheckedInStandby() {
		return parameter.getCheckedInStandby();
	}

	public String getRootValue() {
		return parameter.getRootValue();
	}

	public DropDownTreeExtendType getTreeExtType() {
		return parameter.getTreeExtType();
	}

	public boolean isMultSelect() {
		return parameter.isMultSelect();
	}
	
	public boolean isCheckDescendents(){
		// Reads a system-wide setting rather than anything on this parameter: absent config gives
		// false, and Boolean.parseBoolean gives true only for "true" in any letter case.
		ISystemConfig config=GaltaNorModule.getInstance().getSystemConfigService().getSystemConfig(SysParams.DROPDOWNTREE_CHECKDESCENDENTS.name());
		boolean lb=false;
		if(config==null){
			lb=false;
		}else{
			boolean b=Boolean.parseBoolean(config.getValue());
			if(b==false){
				lb=false;
			}else{
				lb=true;
			}
		}
		return lb;
	}
	
	public ParamValue getParamValue() {
		ParamValue v = null;
		// An empty value yields null, except for a string parameter on a procedure view whose
		// component definition JSON has noNull set to "true"; that one yields the empty SQL
		// literal ''.
		if (StringUtil.isNullOrEmpty(getValue())) {
			if (report.getBusinessView().isProcedureView() && ValueType.STRING.equals(getType())) {
				JSONObject json = new JSONObject(this.getComponentDefine());
				if (json.has("noNull") && "true".equalsIgnoreCase(json.getString("noNull"))) {
					v = new StrValue("''");
					return v;
				}
			}
			return v;
		}
		
		switch (getType()) {
		case STRING:
			if (StringUtil.isNullOrEmpty(getValue())) {
				throw new BOFException(GaltaNorErrorCode.REPORT_STRING_PARAM_NO_VALUE);
			}			
			// Multi-select values go to MultiValue with their type; single values are quoted, and
			// outside procedures quotes are doubled, e.g. O'Brien becomes 'O''Brien'.
			if(isMultSelect()){
				v = new MultiValue(getValue(), getType());
				
			}else{
				// a procedure binds the value between the quotes as it is
				v = new StrValue("'" + (report.getBusinessView().isProcedureView() ? getValue() : getValue().replace("'", "''")) + "'");
			}
			break;
		case INTEGER:
		case DOUBLE:
			if (StringUtil.isNullOrEmpty(getValue())) {
				throw new BOFException(GaltaNorErrorCode.REPORT_NUMBER_PARAM_NO_VALUE);
			}
			if(isMultSelect()){
				v = new MultiValue(getValue(), getType());
				
			}else{
				try{
					// INTEGER values are parsed as doubles too: "12" becomes 12.0 tagged INTEGER,
					// while "12a" raises PARAM_TYPE_ERROR with the detail "INTEGER:12a".
					v = new NumValue(Double.valueOf(getValue()), getType());					
				} catch(NumberFormatException e){
					throw new BOFException(GaltaNorErrorCode.PARAM_TYPE_ERROR).setDetail(getType().name() + ":" + getValue());
				}

			}
			break;
		case DATE:
		case TIME:
		case DATETIME:
		    // Date rendering follows the database of the business view's data source, so the
		    // report must have a business view with a data source.
		    DBType dbType = report.getBusinessView().getDataSource().getDriverType();
		    // system operation-log time parameters are evaluated against the repository database
		    if (getName().equals("SYSTEM操作日志开始时间") || getName().equals("SYSTEM操作日志结束时间"))
		            dbType = GaltaNorModule.getInstance().getDaoModule().getRepository().getDatabaseType();
			v = new DateValue(getValue(), getType(),dbType);
			break;
		default:
			// Any other type passes the raw text through unquoted.
			v = new StrValue(getValue());
			break;
		}
		return v;
	}

	
	public void setValue(String value, String displayValue) {
		setValue(value);
		setDisplayValue(displayValue);
	}

	@Override
	public ParamType getParamType() {
		// Always OLTP, whatever the referenced parameter is.
		return ParamType.OLTP;
	}
	@Override
	public ReportParameterBO clone() {
		ReportParameterBO rp = new ReportParameterBO();
		// Deep copy of the element; the copy's parameter and report stay unset, so name and values
		// are kept in its plain fields read by getNameText, getCValue and getCdValue.
		rp.elem = (Element) this.elem.cloneNode(true);
		// getName forwards to this instance's parameter, so cloning needs an id that resolved.
		rp.setNameText(this.getName());
		rp.setCValue(this.getValue());
		rp.setCdValue(this.getDisplayValue());
		return rp;
	}
	
	/**
	 * In-memory only and not written to the element; set by clone.
	 */
	String cdValue;
	public String getCdValue() {
		return cdValue;
	}

	public void setCdValue(String cdValue) {
		this.cdValue = cdValue;
	}
	
	String cValue;
	public String getCValue() {
		return cValue;
	}
	
	public void setCValue(String value) {
		this.cValue = value;
	}
	public String getNameText() {
		return nameText;
	}
	
	public void setNameText(String idText) {
		this.nameText = idText;
	}
	
	String nameText;
	
	/**
	 * Held in memory only and false until set.
	 */
	boolean useDefaultValue=false;
	public boolean isUseDefaultValue() {
		return useDefaultValue;
	}


	public void setUseDefaultValue(boolean useDefaultValue) {
		this.useDefaultValue = useDefaultValue;
	}

}
