/*
 * Data access for BusinessTheme that adds findObjectsByDsID, which lists every theme whose
 * dataSource has the given id.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 业务主题的数据访问
 */
public class BusinessThemeDAO extends AbstractDAO<BusinessTheme, String> {

	BusinessThemeDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	@SuppressWarnings("unchecked")
	public List<BusinessTheme> findObjectsByDsID(String dsId) {
		return findByNamedQuery("BusinessTheme.findObjectsByDsID", new Object[] { dsId });
	}
}
