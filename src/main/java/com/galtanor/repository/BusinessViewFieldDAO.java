/*
 * Data access for BusinessViewOutputField rows keyed by String id, bound to the GaltaNorModule DAO
 * module.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 业务视图输出字段的数据访问
 */
public class BusinessViewFieldDAO extends AbstractDAO<BusinessViewOutputField, String> {

	BusinessViewFieldDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}
}
