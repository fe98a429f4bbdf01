/*
 * Looks up TransformRule entities through the shared DAO module, mostly by running named queries
 * with positional arguments and returning either their lists or a single unique result.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

import org.hibernate.Query;

public class TransformRuleDAO extends AbstractDAO<TransformRule, String> {

	/**
	 * Package-private, so only classes in this package can create it; the base class is bound to
	 * the module's DAO module.
	 */
	TransformRuleDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	public List<TransformRule> getAllTransformRules() {
		List<TransformRule> lst = this.findByNamedQuery(
				"TransformRule.getAll", new Object[] {});
		return lst;
	}

	@SuppressWarnings("unchecked")
	public List<TransformRule> getTransformRuleByDataSourceId(String dataSourceId) {
		List<TransformRule> rules = (List<TransformRule>) findByNamedQuery("TransformRule.getByDataSourceId", new Object[] { dataSourceId});
		return rules;
	}
	
	public TransformRule getTransformRuleByName(String ruleName) {
		TransformRule rule = (TransformRule) findByNamedQueryUnique(
				"TransformRule.getByName", new Object[] { ruleName});
		return rule;
	}
	
	public TransformRule getTransformRuleByAlias(String ruleAlias) {
		TransformRule rule = (TransformRule) findByNamedQueryUnique(
				"TransformRule.getByAlias", new Object[] { ruleAlias});
		return rule;
	}
	@SuppressWarnings("unchecked")
    public List<TransformRule>  findObjectsByKey(final String key) {
    	// The key is bound unchanged into a LIKE, so the caller supplies any wildcards, e.g.
    	// "%abc%" matches rules whose ruleValue contains abc; the query result is marked
    	// cacheable.
    	Query q=  (Query)this.daoModule.createQuery("from TransformRule u where u.ruleValue like :key");
		q.setParameter("key", key);
		q.setCacheable(true);
		return q.list();
    }
	@SuppressWarnings("unchecked")
    public List<TransformRule>  findObjectsByDsID(final String dsid) {
    	return (List<TransformRule>)this.findByNamedQuery("TransformRule.findObjectsByDsID",new Object[]{dsid});
    }
}
