/*
 * Data access for BasicField rows, set up on the module's DAO support.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 物理表字段的数据访问
 */
public class BasicFieldDAO extends AbstractDAO<BasicField, String> {

	BasicFieldDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 表中有此别名的字段
	 */
	public BasicField getByAlias(String tableId, String alias) {
		// Passes the table id and then the alias, in the order of the named query's two positional
		// parameters, and returns the single match.
		return (BasicField) findByNamedQueryUnique("BasicField.getByAlias", new Object[] { tableId, alias });
	}
}
