/*
 * Data access for BusinessView offering lookups by data source id and by a LIKE pattern over the
 * view's definition XML, through the named queries BusinessView.findBusinessViewsByDefineXmlKey
 * and BusinessView.findBusinessViewsByDsID.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 业务视图的数据访问
 */
public class BusinessViewDAO extends AbstractDAO<BusinessView, String> {

	BusinessViewDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 定义 XML 与 key（like 模式）相符的业务视图
	 */
	@SuppressWarnings("unchecked")
	public List<BusinessView> findBusinessViewsByDefineXmlKey(String key) {
		// The caller supplies the wildcards, for example "%abc%" for any definition that contains
		// abc.
		return findByNamedQuery("BusinessView.findBusinessViewsByDefineXmlKey", new Object[] { key });
	}

	@SuppressWarnings("unchecked")
	public List<BusinessView> findBusinessViewsByDsID(String dsId) {
		return findByNamedQuery("BusinessView.findBusinessViewsByDsID", new Object[] { dsId });
	}
}
