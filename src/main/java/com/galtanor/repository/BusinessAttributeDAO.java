/*
 * Data access for BusinessAttribute in which each finder hands its single argument to a named
 * query declared on the entity and returns the matching list.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 业务属性的数据访问
 */
public class BusinessAttributeDAO extends AbstractDAO<BusinessAttribute, String> {

	BusinessAttributeDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	@SuppressWarnings("unchecked")
	public List<BusinessAttribute> findObjectsByThemeID(String themeId) {
		return findByNamedQuery("BusinessAttribute.findObjectsByThemeID", new Object[] { themeId });
	}

	/**
	 * 表达式与 key（like 模式）相符的业务属性
	 */
	@SuppressWarnings("unchecked")
	public List<BusinessAttribute> findObjectsByExpressionKey(String key) {
		// Example: key "%abc%" returns every attribute whose expression contains abc, while "abc"
		// alone matches only an expression that is exactly abc.
		return findByNamedQuery("BusinessAttribute.findObjectsByExpressionKey", new Object[] { key });
	}

	@SuppressWarnings("unchecked")
	public List<BusinessAttribute> findObjectsByDsID(String dsId) {
		return findByNamedQuery("BusinessAttribute.findObjectsByDsID", new Object[] { dsId });
	}
}
