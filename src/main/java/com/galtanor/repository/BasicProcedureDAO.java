/*
 * Data access for BasicProcedure entities keyed by String id, bound to the DAO module of the
 * GaltaNorModule singleton.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 存储过程的数据访问
 */
public class BasicProcedureDAO extends AbstractDAO<BasicProcedure, String> {

	BasicProcedureDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}
}
