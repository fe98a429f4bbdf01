/*
 * Data access for TableLinkView, with a lookup by alias within a data source and a search by
 * pattern over the table list.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 表关系视图的数据访问
 */
public class TableLinkViewDAO extends AbstractDAO<TableLinkView, String> {

	TableLinkViewDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 数据源中有此别名的表关系视图
	 */
	public TableLinkView getByAlias(String dsId, String alias) {
		// Both the data source id and the alias must match, bound in that order.
		return (TableLinkView) findByNamedQueryUnique("TableLinkView.getByAlias", new Object[] { dsId, alias });
	}

	/**
	 * 表列表与 key（like 模式）相符的表关系视图
	 */
	@SuppressWarnings("unchecked")
	public List<TableLinkView> findRefrenceTablesByTabID(String key) {
		return findByNamedQuery("TableLinkView.findRefrenceTablesByTabID", new Object[] { key });
	}
}
