/*
 * Data access for TableLink, binding arguments to the entity's named queries.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 表关联的数据访问
 */
public class TableLinkDAO extends AbstractDAO<TableLink, String> {

	TableLinkDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 一端是此表的关联
	 */
	@SuppressWarnings("unchecked")
	public List<TableLink> getByTable(String tableId) {
		// tableId fills both placeholders, so a link matches when the table is its source or its
		// destination.
		return findByNamedQuery("TableLink.getByTable", new Object[] { tableId, tableId });
	}

	@SuppressWarnings("unchecked")
	public List<TableLink> getByDataSource(String dsId) {
		return findByNamedQuery("TableLink.getByDataSource", new Object[] { dsId });
	}

	/**
	 * 两个表之间的关联，不分方向
	 */
	public TableLink getExistLink(String srcTableId, String destTableId) {
		return (TableLink) findByNamedQueryUnique("TableLink.getExistLink",
				new Object[] { srcTableId, destTableId, srcTableId, destTableId });
	}

	/**
	 * 立即删除数据源的全部关联（以便在同一事务中再存入同样 id 的关联）
	 */
	public void deleteByDataSource(String dsId) {
		// A bulk HQL delete runs at once in the database and does not update link objects already
		// loaded in the session; index 0 is the query's only placeholder.
		getSession().getNamedQuery("TableLink.deleteByDataSource").setParameter(0, dsId).executeUpdate();
	}
}
