/*
 * Data access for RowPermission, running the entity's named queries with positional parameters
 * built from the arguments.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 行权限的数据访问
 */
public class RowPermissionDAO extends AbstractDAO<RowPermission, String> {

	RowPermissionDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 表的行权限（每个表至多一个）
	 */
	public RowPermission getByTableId(String tableId) {
		// Runs the same query as findObjectsByTableID but asks the base class for a single result
		// instead of a list.
		return (RowPermission) findByNamedQueryUnique("RowPermission.findObjectsByTableID", new Object[] { tableId });
	}

	public List<RowPermission> getRowPermissionAll() {
		return findAll();
	}

	/**
	 * 数据源某个模式下各表的行权限
	 */
	@SuppressWarnings("unchecked")
	public List<RowPermission> getByDataSourceId(String dsId, String schema) {
		// Both values must match, bound in this order: the table's data source id, then the
		// table's schema.
		return findByNamedQuery("RowPermission.getByDataSourceId", new Object[] { dsId, schema });
	}

	/**
	 * 表达式与 key（like 模式）相符的行权限
	 */
	@SuppressWarnings("unchecked")
	public List<RowPermission> findObjectsByExpressionKey(String key) {
		// The key is used as the like pattern unchanged, so wildcards come from the caller.
		return findByNamedQuery("RowPermission.findObjectsByExpressionKey", new Object[] { key });
	}

	@SuppressWarnings("unchecked")
	public List<RowPermission> findObjectsByTableID(String tableId) {
		return findByNamedQuery("RowPermission.findObjectsByTableID", new Object[] { tableId });
	}

	@SuppressWarnings("unchecked")
	public List<RowPermission> findObjectsByDsID(String dsId) {
		return findByNamedQuery("RowPermission.findObjectsByDsID", new Object[] { dsId });
	}
}
