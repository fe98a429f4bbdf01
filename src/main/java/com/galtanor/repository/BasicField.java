/*
 * Hibernate entity for one column of a registered physical table, stored in t_basicfield and
 * cached read-write in the "POJO" region. Each field belongs to one BasicTable, which is loaded
 * lazily. The named query BasicField.getByAlias finds a field by table id and alias. The value
 * type is stored through Hibernate's EnumType, as configured by the type annotation's parameters.
 */
package com.galtanor.repository;

import bof.oltp.IBasicField;
import bof.repository.IEditableResource;
import bof.util.ValueType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * 物理表的字段
 */
@Entity
@Table(name = "t_basicfield")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQuery(name = "BasicField.getByAlias", query = "from BasicField f where f.table.id = ? and f.alias = ?")
public class BasicField implements IField, IBasicField, IEditableResource, Cloneable {

	private static final long serialVersionUID = 1L;
	private String id;
	private BasicTable table;
	private String name;
	private String alias;
	private ValueType dataType;
	private String dataFormat;
	private String desc;

	@Id
	@Column(name = "c_bfieldid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Because loading is lazy, the table may be a proxy that needs an open session when it is
	 * first read.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_btableid")
	public BasicTable getTable() {
		return table;
	}

	public void setTable(BasicTable table) {
		this.table = table;
	}

	@Column(name = "c_bfieldname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_bfieldalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_datatype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "bof.util.ValueType"),
			@Parameter(name = "type", value = "12") })
	public ValueType getDataType() {
		return dataType;
	}

	public void setDataType(ValueType dataType) {
		this.dataType = dataType;
	}

	/**
	 * 数据格式的名称
	 */
	@Column(name = "c_dataformat")
	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	@Column(name = "c_bfielddesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Object.clone gives a shallow copy, so the clone shares the same BasicTable object and
	 * strings with the original. The checked exception cannot occur because the class implements
	 * Cloneable, so it is wrapped as an unchecked one.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
