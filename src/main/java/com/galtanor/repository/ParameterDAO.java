/*
 * Reads Parameter entities through the shared DAO base and adds two lookups that run named
 * queries, one matching a key pattern and one selecting by data source id.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 参数的数据访问
 */
public class ParameterDAO extends AbstractDAO<Parameter, String> {

	/**
	 * Package-private, so only code in this package can create it.
	 */
	ParameterDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 备选值、默认值或根节点值与 key（like 模式）相符的参数
	 */
	@SuppressWarnings("unchecked")
	public List<Parameter> findObjectsByKey(String key) {
		return findByNamedQuery("Parameter.findObjectsByKey", new Object[] { key, key, key });
	}

	@SuppressWarnings("unchecked")
	public List<Parameter> findObjectsByDsID(String dsId) {
		return findByNamedQuery("Parameter.findObjectsByDsID", new Object[] { dsId });
	}
}
