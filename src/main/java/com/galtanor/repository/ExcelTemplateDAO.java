/*
 * Generic String-keyed data access for ExcelTemplate records, with no extra queries.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 业务视图 Excel 模板的数据访问
 */
public class ExcelTemplateDAO extends AbstractDAO<ExcelTemplate, String> {

	ExcelTemplateDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}
}
