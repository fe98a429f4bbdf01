/*
 * Finds DataSource records by name or alias through the entity's named queries, on the generic
 * String-keyed DAO.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 数据源的数据访问
 */
public class DataSourceDAO extends AbstractDAO<DataSource, String> {

	DataSourceDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	public DataSource getByName(String name) {
		// Casts the generic unique lookup, which suits names that identify at most one data
		// source.
		return (DataSource) findByNamedQueryUnique("DataSource.getByName", new Object[] { name });
	}

	public DataSource getByAlias(String alias) {
		return (DataSource) findByNamedQueryUnique("DataSource.getByAlias", new Object[] { alias });
	}
}
