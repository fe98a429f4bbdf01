/*
 * Gives Portal entities the generic data access of the base DAO, bound to the module's DAO module,
 * with no extra queries.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

/**
 * 门户页面的数据访问
 */
public class PortalDAO extends AbstractDAO<Portal, String> {

	PortalDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}
}
