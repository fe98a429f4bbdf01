/*
 * Data access for CalcField with three lookups: one field by data source id and name, every field
 * of a data source, and the fields whose expression matches a LIKE pattern.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 计算字段的数据访问
 */
public class CalcFieldDAO extends AbstractDAO<CalcField, String> {

	CalcFieldDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 数据源中有此名称的计算字段
	 */
	public CalcField getByName(String dsId, String name) {
		// Arguments bind by position, dsId to f.dataSource.id and name to f.name, so their order
		// must match the query.
		return (CalcField) findByNamedQueryUnique("CalcField.getByName", new Object[] { dsId, name });
	}

	/**
	 * 表达式与 key（like 模式）相符的计算字段
	 */
	@SuppressWarnings("unchecked")
	public List<CalcField> findObjectsByExpressionKey(String key) {
		return findByNamedQuery("CalcField.findObjectsByExpressionKey", new Object[] { key });
	}

	@SuppressWarnings("unchecked")
	public List<CalcField> findObjectsByDsID(String dsId) {
		return findByNamedQuery("CalcField.findObjectsByDsID", new Object[] { dsId });
	}
}
