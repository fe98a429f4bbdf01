/*
 * Client-facing service for calculated fields. It builds a CalcField from the caller's values and
 * hands it to the metadata service singleton to create, read or update. After each create and
 * update it records a system operation log entry. A single eagerly built shared instance is
 * reached through getInstance, and activate does nothing.
 */
package com.galtanor.client.calcfield;

import bof.framework.IModule;
import bof.util.ValueType;

import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.repository.CalcField;
import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.OperationType;
import com.galtanor.util.TakePartInGroup;

public class CalcFieldService implements IModule {
	
	public void activate() {
		
	}
	
	/**
	 * Built when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static CalcFieldService instance = new CalcFieldService();
	
	protected CalcFieldService() {}
	
	public static CalcFieldService getInstance() {
		return instance;
	}
	
	public String createCaclField(String dataSourceID, String parentFolderID,
			String name, 
			String alias,
			ValueType dataType, 
			String format,
			String desc,
			String expression,
			String condition,
			TakePartInGroup isInGroup,
			boolean isBuildSql) {
		CalcField field = new CalcField();
		field.setName(name);
		field.setAlias(alias);
		field.setDataType(dataType);
		field.setDataFormat(format);
		field.setDesc(desc);
		field.setExpression(expression);
		field.setCondition(condition);
		field.setIsInGroup(isInGroup);
		field.setIsBuildSql(isBuildSql);
				
		// The metadata service returns the stored field, which replaces the local one. The id that
		// is logged and returned below comes from that returned field, since the object built
		// above never had an id set.
		field = MetaDataServiceImpl.getInstance()
									.createCalcField(dataSourceID, parentFolderID, field);
		// 系统操作日志
		OperationLog.getInstance().addOperationLog(CatalogElementType.CALC_FIELD, field.getId(), 
				field.getAlias(), "", OperationType.DATASOURCES_CALC_FIELD_CREATE);
		return field.getId();
	}
	
	public CalcField getCalcFieldById(String fieldId) {
		CalcField field = MetaDataServiceImpl.getInstance().getCalcField(fieldId);
		return field;
	}
	
	public void updateCaclField(String fieldId, 
								String alias,
								ValueType dataType, 
								String format, 
								String desc, 
								String expression,
								String condition,
								TakePartInGroup isInGroup,
								boolean isBuildSql) {
		// The new object carries only the id and the editable attributes. The name is never set
		// here, so this method passes no name to the update.
		CalcField field = new CalcField();
		field.setId(fieldId);
		field.setAlias(alias);
		field.setDataType(dataType);
		field.setDataFormat(format);
		field.setDesc(desc);
		field.setExpression(expression);
		field.setCondition(condition);
		field.setIsInGroup(isInGroup);
		field.setIsBuildSql(isBuildSql);
		
		MetaDataServiceImpl.getInstance().updateCalcField(field);
		// 系统操作日志
		OperationLog.getInstance().addOperationLog(CatalogElementType.CALC_FIELD, field.getId(), 
				field.getAlias(), "", OperationType.DATASOURCES_CALC_FIELD_UPDATE);
	}
}
