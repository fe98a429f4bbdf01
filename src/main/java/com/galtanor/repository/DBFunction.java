/*
 * Hibernate entity in t_dbfunction describing a database function for one database type, with its
 * name, kind, display form and description; it has no associations or named queries. The alias
 * property maps to column c_funcform, so HQL uses alias where SQL uses c_funcform.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 数据库函数
 */
@Entity
@Table(name = "t_dbfunction")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class DBFunction implements IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private String dbtype;
	private String name;
	private String funckind;
	private String alias;
	private String desc;

	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Free text rather than an enum, so its value is not checked when saved.
	 */
	@Column(name = "c_dbtype")
	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	@Column(name = "c_funcname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_funckind")
	public String getFunckind() {
		return funckind;
	}

	public void setFunckind(String funckind) {
		this.funckind = funckind;
	}

	/**
	 * 函数的显示形式
	 */
	@Column(name = "c_funcform")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_funcdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
