/*
 * Hibernate entity for an output field of a business view in t_bizviewfield, holding only an id,
 * name, alias and description plus a lazy link to its BusinessView. It implements IField but
 * returns null for both type and format, so code that reads fields through IField must handle null
 * for this kind.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;
import bof.util.ValueType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 业务视图的输出字段
 */
@Entity
@Table(name = "t_bizviewfield")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class BusinessViewOutputField implements IField, IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private BusinessView view;
	private String name;
	private String alias;
	private String desc;

	@Id
	@Column(name = "c_fieldid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_viewid")
	public BusinessView getView() {
		return view;
	}

	public void setView(BusinessView view) {
		this.view = view;
	}

	@Column(name = "c_fieldname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_fieldalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_fielddesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 类型与格式在视图定义里，t_bizviewfield 不存
	 */
	@Transient
	public ValueType getDataType() {
		return null;
	}

	/**
	 * Transient like getDataType, so Hibernate maps no column; the class has no setter for either
	 * value.
	 */
	@Transient
	public String getDataFormat() {
		return null;
	}
}
