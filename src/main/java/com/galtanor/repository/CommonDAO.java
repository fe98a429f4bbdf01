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
	 * 物理表字段、计算字段、业务属性或存储过程字段；其它种类返回 null
	 */
	public AbstractFieldBO searchAbstractFieldBO(String id) {
		FieldType type = TableFieldUtil.parseFieldTypeFromID(id);
		if (type == null) {
			return null;
		}
		switch (type) {
		case BASIC_FIELD:
			return new BasicFieldBO(id);
		case CALC_FIELD:
			return new CalcFieldBO(id);
		case BUSINESS_ATTRIBUTE:
			return new BusinessAttributeBO(id);
		case PROC_FIELD:
			return new BasicProcedureFieldBO(id);
		default:
			return null;
		}
	}
}
