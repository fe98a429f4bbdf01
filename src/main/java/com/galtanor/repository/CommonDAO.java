/*
 * Resolves a field id of any supported kind to its logical field object. TableFieldUtil reads the
 * field type from the id, the matching DAO from GaltaNorDAOFactory loads the entity, and the
 * entity is wrapped in its BO class. It keeps no state between calls.
 */
package com.galtanor.repository;

import com.galtanor.metadata.AbstractFieldBO;
import com.galtanor.metadata.BasicFieldBO;
import com.galtanor.metadata.BasicProcedureFieldBO;
import com.galtanor.metadata.BusinessAttributeBO;
import com.galtanor.metadata.CalcFieldBO;
import com.galtanor.util.FieldType;
import com.galtanor.util.TableFieldUtil;

/**
 * 按 id 的前缀从知识库取字段的逻辑对象
 */
public class CommonDAO {

	CommonDAO() {
	}

	/**
	 * 物理表字段、计算字段、业务属性或存储过程字段；其它种类或知识库中没有该字段时返回 null
	 */
	public AbstractFieldBO searchAbstractFieldBO(String id) {
		FieldType type = TableFieldUtil.parseFieldTypeFromID(id);
		// Required before the switch, because switching on a null enum throws
		// NullPointerException.
		if (type == null) {
			return null;
		}
		switch (type) {
		case BASIC_FIELD:
			// Each branch loads by the full id and wraps only a non-null entity, so a missing row
			// yields null instead of a wrapper around null.
			BasicField basicField = GaltaNorDAOFactory.getBasicFieldDAO().load(id);
			return basicField == null ? null : new BasicFieldBO(basicField);
		case CALC_FIELD:
			CalcField calcField = GaltaNorDAOFactory.getCalcFieldDAO().load(id);
			return calcField == null ? null : new CalcFieldBO(calcField);
		case BUSINESS_ATTRIBUTE:
			BusinessAttribute attribute = GaltaNorDAOFactory.getBusinessAttributeDAO().load(id);
			return attribute == null ? null : new BusinessAttributeBO(attribute);
		case PROC_FIELD:
			BasicProcedureField procField = GaltaNorDAOFactory.getBasicProcedureFieldDAO().load(id);
			return procField == null ? null : new BasicProcedureFieldBO(procField);
		default:
			return null;
		}
	}
}
