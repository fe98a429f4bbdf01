/*
 * Entity in t_jumprule for a report jump rule: labels plus three CLOB texts for the matching
 * definition, the display and the action. The matcher text is not parsed when the rule is loaded.
 * Instead, getMatcher builds a JumpRuleMatcher from it on each call. JumpRuleDAO lists all rules.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;

import com.galtanor.jump.JumpRuleMatcher;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

/**
 * 报表跳转规则
 */
@Entity
@Table(name = "t_jumprule")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class JumpRule implements IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String alias;
	private String desc;
	private String matcherDefine;
	private String display;
	private String action;

	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_alias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_desc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 匹配规则（XML）
	 */
	@Column(name = "c_matcher")
	@Type(type = "bof.repository.StringClobType")
	public String getMatcherDefine() {
		return matcherDefine;
	}

	public void setMatcherDefine(String matcherDefine) {
		this.matcherDefine = matcherDefine;
	}

	@Column(name = "c_display")
	@Type(type = "bof.repository.StringClobType")
	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	@Column(name = "c_action")
	@Type(type = "bof.repository.StringClobType")
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Transient, so Hibernate neither stores nor reads this property. Each call constructs a new
	 * matcher from the current text, so a change made through setMatcherDefine takes effect on the
	 * next call.
	 */
	@Transient
	public JumpRuleMatcher getMatcher() {
		return new JumpRuleMatcher(matcherDefine);
	}
}
