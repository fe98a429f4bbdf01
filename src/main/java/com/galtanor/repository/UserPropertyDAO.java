/*
 * Fetches UserProperty entities by name, by a pattern on their expression, by data source id, or
 * all sorted by name, and can wrap a named match in a UserPropertyBO.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import com.galtanor.client.userproperty.UserPropertyBO;

import java.util.List;

import org.hibernate.Query;

public class UserPropertyDAO extends AbstractDAO<UserProperty, String>{

	UserPropertyDAO()
	{		
		super(GaltaNorModule.getInstance().getDaoModule());
	}
	
	public UserProperty getByName(String name)
	{
		return (UserProperty) findByNamedQueryUnique("UserProperty.getByName", new Object[]{name});
	}
	
	public UserPropertyBO getPropertyByName(String propertyName){
		UserProperty up = getByName(propertyName);
		// A name with no match yields null rather than an empty business object.
		if(up == null) return null;
		return new UserPropertyBO(up);
	}
	
	@SuppressWarnings("unchecked")
    public List<UserProperty>  findObjectsByExpressionKey(final String key) {
		// As in the TransformRule variant, the key goes into the LIKE as given, so wildcards come
		// from the caller.
		Query q=  (Query)this.daoModule.createQuery("from UserProperty p where p.expression like :key");
		q.setParameter("key", key);
		q.setCacheable(true);
		return q.list();
    }
	
    public List<UserProperty> findAllOrderByName() {
    	return findByNamedQuery("UserProperty.findAllOrderByName", null);
    }

    @SuppressWarnings("unchecked")
    public List<UserProperty>  findObjectsByDsID(final String dsid) {
    	return (List<UserProperty>)this.findByNamedQuery("UserProperty.findObjectsByDsID",new Object[]{dsid});
    }
}
