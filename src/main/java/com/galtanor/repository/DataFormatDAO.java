/*
 * Looks up DataFormat rows through the two named queries declared on the entity, on top of the
 * generic String-keyed DAO.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import bof.util.ValueType;

import java.util.List;

/**
 * 数据格式的数据访问（主键为名称）
 */
public class DataFormatDAO extends AbstractDAO<DataFormat, String> {

	DataFormatDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	@SuppressWarnings("unchecked")
	public List<DataFormat> getByType(ValueType type) {
		// Binds type to the query's single '?' and returns every format of that type, possibly
		// none.
		return findByNamedQuery("DataFormat.getByType", new Object[] { type });
	}

	public DataFormat getByName(String name) {
		// At most one row can match because name is the key. The generic unique lookup's result is
		// cast here.
		return (DataFormat) findByNamedQueryUnique("DataFormat.getByName", new Object[] { name });
	}
}
