/*
 * A lazily created single instance whose createFilter, updateFilter and getExpression each return
 * null without reading or writing anything.
 */
package com.galtanor.client.filter;

import bof.framework.IModule;

import com.galtanor.repository.Filter;

public class FilterService implements IModule {

	@Override
	public void activate() {
	}

	private static FilterService _instance;

	protected FilterService() {

	}

	/**
	 * Builds the instance on the first call and returns that same object afterwards.
	 */
	public static FilterService getInstance() {
		if (_instance == null) {
			_instance = new FilterService();
		}
		return _instance;
	}
	
	public Filter createFilter(String parentId,String dsId, String name, String alias,
			String desc, String expression) {
		
		return null;
	}

	public Filter updateFilter(String dsId, String id, String name,
			String alias, String desc, String expression) {
		return null;
	}
	
	public String getExpression(String id){
		return null;
	}
	
}
