/*
 * Data access for BusinessAttrRefParam wrapping its three named queries: the single reference of
 * one attribute, every reference to one parameter, and every reference under a theme.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 业务属性引用参数的数据访问
 */
public class BusinessAttrRefParamDAO extends AbstractDAO<BusinessAttrRefParam, String> {

	BusinessAttrRefParamDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 业务属性引用的参数
	 */
	public BusinessAttrRefParam getOne(String attrId) {
		return (BusinessAttrRefParam) findByNamedQueryUnique("BusinessAttrRefParam.getOne", new Object[] { attrId });
	}

	@SuppressWarnings("unchecked")
	public List<BusinessAttrRefParam> getByParamid(String paramId) {
		return findByNamedQuery("BusinessAttrRefParam.getByParamid", new Object[] { paramId });
	}

	/**
	 * 主题下各业务属性的引用；themeId 为去掉 "THEME." 的主题 id，即 "数据源.主题"
	 */
	@SuppressWarnings("unchecked")
	public List<BusinessAttrRefParam> getByThemeid(String themeId) {
		// For themeId "ds1.t1" the pattern is "BIZATTR.ds1.t1.%"; the trailing dot keeps theme
		// "ds1.t10" out, while any % or _ inside themeId acts as a wildcard.
		return findByNamedQuery("BusinessAttrRefParam.getByAttrid", new Object[] { "BIZATTR." + themeId + ".%" });
	}
}
