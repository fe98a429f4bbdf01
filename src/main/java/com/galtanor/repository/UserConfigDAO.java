/*
 * Reads UserConfig rows keyed by UserConfigKey; getByUser lists every setting stored for one user
 * id.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

public class UserConfigDAO extends AbstractDAO<UserConfig, UserConfigKey>{

	UserConfigDAO()
	{
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	public List<UserConfig> getByUser(String userId)
	{
		return this.findByNamedQuery("UserConfig.getByUser", new Object[] {userId});
	}	
}
