/*
 * Per-session lookup hub for runtime metadata that resolves IDs of queries, tables, fields and
 * parameters into objects, choosing a source from the kind of ID. Business views come from
 * businessViewPool when present and are otherwise built fresh. The query, field and parameter
 * lookups all route through searchBusinessView for view-owned items. Physical tables, plain fields
 * and plain parameters are loaded through the DAO factory. One instance lives in the session and
 * is reached through the static factory, since the constructor is private.
 */
package com.galtanor.statemanager;

import bof.oltp.GaltaNorModule;

import com.galtanor.client.businesstheme.BusinessThemeService;
import com.galtanor.metadata.AbstractFieldBO;
import com.galtanor.metadata.AbstractQuery;
import com.galtanor.metadata.AbstractTable;
import com.galtanor.metadata.BasicTableBO;
import com.galtanor.metadata.BusinessAttributeBO;
import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.metadata.TextFieldBO;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.BusinessAttribute;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.Parameter;
import com.galtanor.util.FieldType;
import com.galtanor.util.ParameterType;
import com.galtanor.util.TableFieldUtil;

import java.util.HashMap;
import java.util.Map;

public class MetaDataRuntimeContext {

	/**
	 * Keyed by business view ID. No method in this class adds entries, so its contents come from
	 * callers writing to this public map.
	 */
	public Map<String, BusinessViewBO> businessViewPool = new HashMap<String, BusinessViewBO>();


	public static MetaDataRuntimeContext getMetaDataRuntimeContext(){
		// The instance is stored under the session key "MetaDataRuntimeContext", so each session
		// gets its own instance, created on first access and reused afterwards.
		MetaDataRuntimeContext ctx=(MetaDataRuntimeContext)GaltaNorModule.getInstance().getStateModule().getSessionAttribute("MetaDataRuntimeContext");
		if (ctx==null){
			ctx=new MetaDataRuntimeContext();
			GaltaNorModule.getInstance().getStateModule().setSessionAttribute("MetaDataRuntimeContext", ctx);
		}
		return ctx;
	}

	private MetaDataRuntimeContext(){
	}

	public AbstractQuery searchQuery(String ID){
		// The query ID encodes its owning view, and searchBusinessView never returns null, so the
		// result depends only on that view's getQueryById.
		String tmpId=TableFieldUtil.getBusinessViewIdByQueryId(ID);
		BusinessViewBO tmpView=this.searchBusinessView(tmpId);
		return tmpView.getQueryById(ID);
	}

	/**
	 * 获取单一物理表或者业务视图
	 */
	public AbstractTable searchInnerTable(String ID){
		// Physical tables take precedence; the ID is treated as a business view only when the DAO
		// finds no BasicTable for it.
		BasicTable tmpOriginalTable=(BasicTable)(GaltaNorDAOFactory.getBasicTableDAO().load(ID));
		if ( tmpOriginalTable != null){
			BasicTableBO tmpInnerTable=new BasicTableBO(tmpOriginalTable);
			return tmpInnerTable;
		}
		else {
			// searchBusinessView never returns null, so any ID not found as a table comes back as
			// a view object.
			BusinessViewBO tmpInnerTable=this.searchBusinessView(ID);
			if (tmpInnerTable!=null)
				return tmpInnerTable;
		}
		return null;
	}

	/**
	 * 获取单一自由查询字段、业务属性字段、或者业务视图计算字段
	 */
	public AbstractFieldBO searchAbstractFieldBO(String ID){
		// The field kind is parsed from the ID, and IDs with no recognized kind go straight to the
		// common DAO.
		FieldType fieldType = TableFieldUtil.parseFieldTypeFromID(ID);
		
		String tmpId;
		BusinessViewBO tmpView;
		if (fieldType == null) {
			return GaltaNorDAOFactory.getCommonDAO().searchAbstractFieldBO(ID);
		}
		switch(fieldType){
		case BUSINESSVIEW_CALC_FIELD:
			tmpId=TableFieldUtil.getBusinessViewIdByFieldId(ID);
			tmpView=this.searchBusinessView(tmpId);
			// For calc and output fields, the view's answer is returned as is, even when null,
			// without falling back to the DAO.
			if (tmpView!=null){
				return tmpView.getBusinessViewCalcField(ID);
			}
			break;
		case BUSINESSVIEW_OUTPUT_FIELD:
			tmpId=TableFieldUtil.getBusinessViewIdByFieldId(ID);
			tmpView=this.searchBusinessView(tmpId);
			if (tmpView!=null){
				return tmpView.getOutputFieldById(ID);
			}
			break;
		case TEXT_FIELD:
			// Text fields are built from the ID itself; for "TEXT_FIELD.abc", the text after the
			// prefix is "abc".
			return new TextFieldBO(ID.substring("TEXT_FIELD.".length()));
		case BUSINESS_ATTRIBUTE:
			// Resolves the theme name to a client ID and then to an attribute; if either lookup
			// yields null, control breaks out to the common DAO.
			String themeName = TableFieldUtil.getThemeNameByBizAttrId(ID);
			String themeClientId = BusinessThemeService.getInstance().getThemeClientIDByName(themeName);
			if(themeClientId != null){
				BusinessAttribute attr = BusinessThemeService.getInstance().getBusinessAttribute(themeClientId, ID);
				if(attr != null){
					return new BusinessAttributeBO(attr);
				}
			}
			break;
		default:
		}
		return GaltaNorDAOFactory.getCommonDAO().searchAbstractFieldBO(ID);
	}

	/**
	 * 优先从缓冲区取业务视图，缓冲区没有时新建一个（不加入缓冲区）
	 */
	public BusinessViewBO searchBusinessView(String ID){
		// A pool miss builds a new view on every call, so repeated misses for the same ID return
		// distinct objects.
		BusinessViewBO tmp1 = this.businessViewPool.get(ID);
		if (tmp1==null){
			BusinessViewBO tmp2 = new BusinessViewBO(ID);
			this.businessViewPool.remove(ID);
			return tmp2;
		}else{
			return tmp1;
		}

	}

	public Parameter searchParameter(String ID){
		Parameter rtn = null;

		ParameterType paramType = TableFieldUtil.getParamTypeByParamId(ID);
		// Output and custom parameters belong to a business view whose ID is parsed from the
		// parameter ID. Output ones are read from the view itself, custom ones from its workspace.
		if (paramType!=null && paramType.equals(ParameterType.OUTPUT)){
			BusinessViewBO businessViewBO = searchBusinessView(TableFieldUtil.getBusinessViewIdByParamId(ID));
			if (businessViewBO!=null){
				rtn = businessViewBO.searchParameter(ID);
			}
		} else if (paramType!=null && paramType.equals(ParameterType.CUSTOM)){
			BusinessViewBO businessViewBO = searchBusinessView(TableFieldUtil.getBusinessViewIdByParamId(ID));
			if (businessViewBO!=null){
				rtn = businessViewBO.getWorkspace().getCustomParam(ID);
			}			
		} else {
			// Any other ID, including one whose type cannot be parsed, is loaded from the
			// parameter DAO.
			rtn = (Parameter)GaltaNorDAOFactory.getParameterDAO().load(ID);
			if (rtn!=null){
				rtn.getDataSource().getName();	//提前加载参数的数据源
			}
		}

		return rtn;
	}
}
