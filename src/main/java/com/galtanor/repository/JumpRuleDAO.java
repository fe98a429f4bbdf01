/*
 * Loads jump rules; the only addition to the generic String-keyed DAO is listing all of them.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 跳转规则的数据访问
 */
public class JumpRuleDAO extends AbstractDAO<JumpRule, String> {

	JumpRuleDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	public List<JumpRule> getJumpRuleAll() {
		return findAll();
	}
}
