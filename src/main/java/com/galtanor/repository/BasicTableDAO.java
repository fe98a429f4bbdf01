/*
 * Data access for BasicTable that adds a lookup of a single table by data source id and alias
 * through the named query BasicTable.getByAlias.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 物理表的数据访问
 */
public class BasicTableDAO extends AbstractDAO<BasicTable, String> {

	BasicTableDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 数据源中有此别名的表
	 */
	public BasicTable getByAlias(String dsId, String alias) {
		return (BasicTable) findByNamedQueryUnique("BasicTable.getByAlias", new Object[] { dsId, alias });
	}
}
