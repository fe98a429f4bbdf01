/*
 * Data access for BusinessObject that adds getRoot, which lists a theme's top-level objects,
 * meaning those whose parentObject is null.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 业务对象的数据访问
 */
public class BusinessObjectDAO extends AbstractDAO<BusinessObject, String> {

	BusinessObjectDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 主题的顶层业务对象
	 */
	@SuppressWarnings("unchecked")
	public List<BusinessObject> getRoot(String themeId) {
		return findByNamedQuery("BusinessObject.getRoot", new Object[] { themeId });
	}
}
