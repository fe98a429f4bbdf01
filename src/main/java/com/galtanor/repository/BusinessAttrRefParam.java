/*
 * Hibernate entity in t_bizattrpara that links a business attribute id to a parameter id with a
 * comparison operator, keyed by its own relation id. Both ends are plain String columns rather
 * than associations, so nothing cascades and nothing checks that either id exists. Named queries
 * find rows by exact attribute id, by parameter id, or by attribute id LIKE pattern.
 */
package com.galtanor.repository;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 业务属性引用的参数（一个属性至多一个）
 */
@Entity
@Table(name = "t_bizattrpara")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// getOne matches the attribute id exactly and the DAO reads it as a unique result, so it
		// depends on there being at most one row per attribute.
		@NamedQuery(name = "BusinessAttrRefParam.getOne", query = "from BusinessAttrRefParam r where r.attrid = ?"),
		@NamedQuery(name = "BusinessAttrRefParam.getByParamid", query = "from BusinessAttrRefParam r where r.paramid = ?"),
		@NamedQuery(name = "BusinessAttrRefParam.getByAttrid", query = "from BusinessAttrRefParam r where r.attrid like ?") })
public class BusinessAttrRefParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private String relationid;
	private String attrid;
	private String paramid;
	private String operation;

	@Id
	@Column(name = "c_relationid")
	public String getRelationid() {
		return relationid;
	}

	public void setRelationid(String relationid) {
		this.relationid = relationid;
	}

	@Column(name = "c_attrid")
	public String getAttrid() {
		return attrid;
	}

	public void setAttrid(String attrid) {
		this.attrid = attrid;
	}

	@Column(name = "c_paramid")
	public String getParamid() {
		return paramid;
	}

	public void setParamid(String paramid) {
		this.paramid = paramid;
	}

	/**
	 * 条件的比较符
	 */
	@Column(name = "c_operation")
	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
}
