/*
 * Entity in t_datatype_para, keyed by its own name, that links a data type to a parameter id and
 * an operation string. The type is stored as the ValueType name in text. The getOne named query
 * finds the configuration for one type, and DatatypeRefParamConfigDAO runs it expecting at most
 * one row per type.
 */
package com.galtanor.repository;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 数据类型默认引用的参数
 */
@Entity
@Table(name = "t_datatype_para")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQuery(name = "DatatypeRefParamConfig.getOne", query = "from DatatypeRefParamConfig d where d.type = ?")
public class DatatypeRefParamConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String type;
	private String paramid;
	private String operation;

	@Id
	@Column(name = "c_name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 数据类型（ValueType 的名称）
	 */
	@Column(name = "c_type")
	public String getType() {
		// This is a plain string rather than an enum column, so it must equal the ValueType
		// constant's name exactly for getOne to match it.
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The parameter id is stored as text, not as a mapped association to Parameter, so the mapping
	 * does not require a matching parameter to exist.
	 */
	@Column(name = "c_paramid")
	public String getParamid() {
		return paramid;
	}

	public void setParamid(String paramid) {
		this.paramid = paramid;
	}

	@Column(name = "c_operation")
	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
}
