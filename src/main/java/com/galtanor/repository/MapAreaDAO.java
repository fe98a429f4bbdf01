/*
 * Queries map regions by parent, at the top level, and by whether they have a map file, using
 * MapArea's named queries.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 地图地区的数据访问
 */
public class MapAreaDAO extends AbstractDAO<MapArea, String> {

	MapAreaDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	@SuppressWarnings("unchecked")
	public List<MapArea> getChildMapAreas(String parentId) {
		return findByNamedQuery("MapArea.getChildMapAreas", new Object[] { parentId });
	}

	/**
	 * 顶层地区
	 */
	@SuppressWarnings("unchecked")
	public List<MapArea> getRoots() {
		// Passes null as the argument array because the "_root" value is written into the query
		// text itself.
		return findByNamedQuery("MapArea.getRoots", null);
	}

	/**
	 * 有地图文件的地区
	 */
	@SuppressWarnings("unchecked")
	public List<MapArea> getHasMapMapAreas() {
		return findByNamedQuery("MapArea.getHasMapMapAreas", null);
	}
}
