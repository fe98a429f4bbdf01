/*
 * Fetches the per-type parameter configuration through the entity's getOne named query.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 数据类型引用参数配置的数据访问
 */
public class DatatypeRefParamConfigDAO extends AbstractDAO<DatatypeRefParamConfig, String> {

	DatatypeRefParamConfigDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 数据类型（ValueType 的名称）的配置
	 */
	public DatatypeRefParamConfig getOne(String type) {
		// Binds the type name to the single '?'. The unique lookup relies on each type appearing
		// in at most one row.
		return (DatatypeRefParamConfig) findByNamedQueryUnique("DatatypeRefParamConfig.getOne", new Object[] { type });
	}
}
