/*
 * Data access for BasicProcedureParam rows keyed by String id, bound to the DAO module of the
 * GaltaNorModule singleton.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 存储过程参数的数据访问
 */
public class BasicProcedureParamDAO extends AbstractDAO<BasicProcedureParam, String> {

	BasicProcedureParamDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}
}
