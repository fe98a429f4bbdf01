/*
 * Provides create, read and update operations for transform rules and parses transform expressions
 * into output column descriptors. All storage goes through the shared metadata service, and each
 * create or update also writes an operation-log entry. The one instance is built lazily by
 * getInstance and has no state of its own.
 */
package com.galtanor.client.transformrule;

import bof.framework.IModule;

import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.expression.TextQueryColumnParser;
import com.galtanor.repository.TransformRule;
import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.OperationType;
import com.galtanor.util.ParamExprType;

import java.util.List;

public class TransformRuleService implements IModule {
	private static TransformRuleService _instance = null;

	@Override
	public void activate() {
	}

	/**
	 * The instance is created on the first call and reused for every later one. The protected
	 * constructor stops other code from creating instances directly.
	 */
	public static TransformRuleService getInstance() {
		if (_instance == null) {
			_instance = new TransformRuleService();
		}
		return _instance;
	}

	protected TransformRuleService() {

	}

	/**
	 * Each returned array describes one output column, as produced by the expression parser.
	 */
	public List<String[]> getOutputColumns(String express) {
		return TextQueryColumnParser.parseExpression(express);
	}

	public TransformRule getTransformRuleById(String ruleId) {
		TransformRule rule = MetaDataServiceImpl.getInstance()
				.getTransformRule(ruleId);
		return rule;
	}

	public String createTransformRule(String dsId, String parentNodeId,
			String name, String alias, String desc, ParamExprType ruleType,
			String ruleValue, String ruleDefine) {
		TransformRule rule = new TransformRule();
		rule.setName(name);
		rule.setAlias(alias);
		rule.setDesc(desc);
		rule.setRuleType(ruleType);
		rule.setRuleValue(ruleValue);
		rule.setRuleDefine(ruleDefine);
		// The stored rule returned by the metadata service replaces the local object, so the id
		// that is logged and returned comes from storage.
		rule = MetaDataServiceImpl.getInstance().createTransformRule(dsId,
				parentNodeId, rule);
		OperationLog
				.getInstance()
				.addOperationLog(CatalogElementType.TRANSFORMRULE,
						rule.getId(),
						rule.getAlias(),
						"",
						OperationType.ADVANCED_SECURITY_TRANSFORMRULE_CREATE);
		return rule.getId();
	}

	public void updateTransformRule(String id, String alias, String desc,
			ParamExprType ruleType, String ruleValue, String ruleDefine) {
		// Starts from a fresh object that carries only the id and the editable properties, rather
		// than one loaded from storage.
		TransformRule rule = new TransformRule();
		rule.setId(id);
		rule.setAlias(alias);
		rule.setDesc(desc);
		rule.setRuleType(ruleType);
		rule.setRuleValue(ruleValue);
		rule.setRuleDefine(ruleDefine);
		MetaDataServiceImpl.getInstance().updateTransformRule(rule);
		OperationLog
				.getInstance()
				.addOperationLog(CatalogElementType.TRANSFORMRULE,
						rule.getId(),
						rule.getAlias(),
						"",
						OperationType.ADVANCED_SECURITY_TRANSFORMRULE_UPDATE);
	}
}
