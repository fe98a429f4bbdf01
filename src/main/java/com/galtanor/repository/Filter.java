/*
 * Entity in t_filter for a named filter expression that belongs to one DataSource. The expression
 * is kept as CLOB text through the platform's StringClobType. The data source is loaded lazily
 * through the c_datasrcid foreign key.
 */
package com.galtanor.repository;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

/**
 * 数据源级的过滤条件
 */
@Entity
@Table(name = "t_filter")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class Filter implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private DataSource dataSource;
	private String name;
	private String alias;
	private String expression;
	private String desc;

	@Id
	@Column(name = "c_filterid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * This side holds the foreign key. DataSource keeps no list of filters, so filters for a data
	 * source can only be reached through this column.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_datasrcid")
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Column(name = "c_filtername")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_filteralias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Text of any length stored in a CLOB; nothing in this class parses or checks it.
	 */
	@Column(name = "c_filterexp")
	@Type(type = "bof.repository.StringClobType")
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Column(name = "c_filterdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
