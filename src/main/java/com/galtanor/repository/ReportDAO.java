/*
 * Data access for Report entities, adding one content search.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 报表的数据访问
 */
public class ReportDAO extends AbstractDAO<Report, String> {

	ReportDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 内容与 key（like 模式）相符的报表
	 */
	@SuppressWarnings("unchecked")
	public List<Report> findObjectsByKey(String key) {
		// The key reaches the query's like unchanged, so the caller must add any % wildcards.
		return findByNamedQuery("Report.findObjectsByKey", new Object[] { key });
	}
}
