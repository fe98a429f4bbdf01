/*
 * Hibernate entity for a value transform rule stored in t_transformrule, with five
 * positional-parameter named queries for lookup by data source, name or alias. Mapping annotations
 * sit on the getters, so Hibernate reads and writes state through the getter/setter pairs.
 * Instances are cached in the READ_WRITE region POJO. ruleType decides whether ruleValue holds a
 * JSON lookup matrix or SQL.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;

import com.galtanor.util.ParamExprType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * 值转换规则：常量对照表（JSON 矩阵）或 SQL
 */
@Entity
@Table(name = "t_transformrule")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// getByDataSourceId and findObjectsByDsID run the same query; each query binds one
		// positional argument, and getAll takes none.
		@NamedQuery(name = "TransformRule.getAll", query = "from TransformRule r"),
		@NamedQuery(name = "TransformRule.getByDataSourceId", query = "from TransformRule r where r.dataSource.id = ?"),
		@NamedQuery(name = "TransformRule.getByName", query = "from TransformRule r where r.name = ?"),
		@NamedQuery(name = "TransformRule.getByAlias", query = "from TransformRule r where r.alias = ?"),
		@NamedQuery(name = "TransformRule.findObjectsByDsID", query = "from TransformRule r where r.dataSource.id = ?") })
public class TransformRule implements IEditableResource {

	private static final long serialVersionUID = 1L;
	// No generator is declared for c_transformid, so the id must be assigned before saving.
	private String id;
	private DataSource dataSource;
	private String name;
	private String alias;
	private ParamExprType ruleType;
	private String ruleValue;
	private String ruleDefine;
	private String desc;

	@Id
	@Column(name = "c_transformid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// Lazy: the DataSource is loaded on first access, which needs an open session.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_datasrcid")
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Column(name = "c_transformname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_transformalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	// Type 12 is java.sql.Types.VARCHAR, so the enum is stored by its constant name, as text.
	@Column(name = "c_transformtype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "com.galtanor.util.ParamExprType"),
			@Parameter(name = "type", value = "12") })
	public ParamExprType getRuleType() {
		return ruleType;
	}

	public void setRuleType(ParamExprType ruleType) {
		this.ruleType = ruleType;
	}

	/**
	 * JSON 矩阵 [[原值,显示值],...] 或 SQL
	 */
	@Column(name = "c_transformrule")
	@Type(type = "bof.repository.StringClobType")
	public String getRuleValue() {
		// For a constant rule, e.g. [["1","Male"],["2","Female"]] maps raw value 1 to display
		// value Male; for an SQL rule it holds the query text.
		return ruleValue;
	}

	public void setRuleValue(String ruleValue) {
		this.ruleValue = ruleValue;
	}

	/**
	 * SQL 规则的列：{"sql_value":...,"sql_alias":...}
	 */
	@Column(name = "c_ruledefine")
	public String getRuleDefine() {
		return ruleDefine;
	}

	public void setRuleDefine(String ruleDefine) {
		this.ruleDefine = ruleDefine;
	}

	@Column(name = "c_transformdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
