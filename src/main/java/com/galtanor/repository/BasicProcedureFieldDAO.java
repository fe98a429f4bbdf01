/*
 * Data access for BasicProcedureField rows keyed by String id, bound to the DAO module of the
 * GaltaNorModule singleton.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 存储过程结果字段的数据访问
 */
public class BasicProcedureFieldDAO extends AbstractDAO<BasicProcedureField, String> {

	BasicProcedureFieldDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}
}
