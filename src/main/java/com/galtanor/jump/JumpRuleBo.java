/*
 * Wraps one JumpRule entity, either loaded by id through the DAO factory or newly created, and
 * forwards its property accessors to it. ruleType and parentID are kept only on this object and
 * are not written into the JumpRule. save() persists the entity and then adds a catalog tree node
 * for it under parentID, typed by ruleType. update() persists edits and pushes the alias and
 * description to the existing catalog element. setRuleType and setParentID must be called before
 * save().
 */
package com.galtanor.jump;

import bof.oltp.GaltaNorModule;

import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.JumpRule;
import com.galtanor.util.CatalogElementType;

public class JumpRuleBo {

	/**
	 * The wrapped entity; every accessor except those for ruleType and parentID reads or writes
	 * it.
	 */
	private JumpRule jr = null;
	
	private String ruleType = null;
	
	private String parentID = null;
	
	public JumpRuleBo(String id){
		
		// The DAO result is cast to JumpRule and kept as is, with no check for a missing record.
		this.jr = (JumpRule)GaltaNorDAOFactory.getJumpRuleDAO().load(id);
	}
	
	public JumpRuleBo(){
		
		this.jr = new JumpRule();
	}
	@Override
	public boolean equals(Object jumpRuleBo){
		if(!(jumpRuleBo instanceof JumpRuleBo)){
			return false;
		}
		// Two objects are equal when their entity ids are equal; no other property is compared.
		if(this.jr.getId().equals(((JumpRuleBo) jumpRuleBo).getId())){
			return true;
		}
		return false;
	}

	public JumpRule getJumpRule(){
		return this.jr;
	}
	
	public String getId() {
		return this.jr.getId();
	}

	public void setId(String id) {
		this.jr.setId(id);
	}
	
	public String getAlias() {
		return this.jr.getAlias();
	}

	public void setAlias(String alias) {
		this.jr.setAlias(alias);
	}

	public String getName() {
		return this.jr.getName();
	}

	public void setName(String name) {
		this.jr.setName(name);
	}

	public String getDesc() {
		return this.jr.getDesc();
	}

	public void setDesc(String desc) {
		this.jr.setDesc(desc);
	}

	public String getMatcherDefine() {
		return this.jr.getMatcherDefine();
	}

	public void setMatcherDefine(String matcherDefine) {
		this.jr.setMatcherDefine(matcherDefine);
	}

	public String getDisplay() {
		return this.jr.getDisplay();
	}

	public void setDisplay(String display) {
		this.jr.setDisplay(display);
	}

	public String getAction() {
		return this.jr.getAction();
	}

	public void setAction(String action) {
		this.jr.setAction(action);
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	public void save(){
		// The entity is persisted before the catalog node is created, and the node is built from
		// the same jr instance.
		GaltaNorDAOFactory.getJumpRuleDAO().save(this.jr);
		
		CatalogElementType rule = CatalogElementType.JUMPRULE;
		// Only the exact string "MACROS" files the node as MACRO; any other value gives JUMPRULE,
		// and a null ruleType throws NullPointerException here.
		if(ruleType.equals("MACROS")){
			rule = CatalogElementType.MACRO;
		}
		// name() passes the enum constant's name, for example "JUMPRULE", as the node type string.
		GaltaNorModule.getInstance().getCatalogTreeModule().createResourceNode(
				parentID, this.jr, rule.name());
	}
    public void update() {
        GaltaNorDAOFactory.getJumpRuleDAO().update(this.jr);
        // Only the id, alias and description reach the catalog element; a changed name or action
        // is stored but not shown there.
        GaltaNorModule.getInstance().getCatalogTreeModule()
                .updateCatalogElement(this.jr.getId(), this.jr.getAlias(),
                        this.jr.getDesc());
    }
}
