/*
 * Generic data access for DBFunction entities keyed by String, bound to the DAO module current at
 * construction.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 数据库函数的数据访问
 */
public class DBFunctionDAO extends AbstractDAO<DBFunction, String> {

	DBFunctionDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}
}
