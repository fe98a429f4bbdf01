/*
 * Hibernate entity for a named display format, one row of t_dataformat per name, kept in the
 * read-write "POJO" second-level cache. A format records the value type it applies to, optional
 * prefix and suffix text, a view type, decimal places and a scale factor for numbers, and separate
 * date and time patterns. DataFormatDAO runs the two named queries declared here to find formats
 * by type or by name.
 */
package com.galtanor.repository;

import bof.util.ValueType;

import com.galtanor.util.DataFormatViewType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * 数据格式，以名称为主键
 */
@Entity
@Table(name = "t_dataformat")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// Both queries are positional: the single '?' is bound from the one-element array the DAO
		// passes. getByType may return several formats, while getByName matches the primary key
		// and so yields at most one.
		@NamedQuery(name = "DataFormat.getByType", query = "from DataFormat f where f.type = ?"),
		@NamedQuery(name = "DataFormat.getByName", query = "from DataFormat f where f.name = ?") })
public class DataFormat implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private ValueType type;
	private String prefix;
	private String suffix;
	private DataFormatViewType viewType;
	private int decimal;
	private double scale;
	private String date;
	private String time;

	// The name is both the primary key and the value getByName matches.
	@Id
	@Column(name = "c_name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Persisted through Hibernate's EnumType, with the enum class given in the parameters.
	// DataFormat.getByType compares against this column.
	@Column(name = "c_type")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "bof.util.ValueType"),
			@Parameter(name = "type", value = "12") })
	public ValueType getType() {
		return type;
	}

	public void setType(ValueType type) {
		this.type = type;
	}

	@Column(name = "c_prefix")
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	@Column(name = "c_suffix")
	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	@Column(name = "c_viewtype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "com.galtanor.util.DataFormatViewType"),
			@Parameter(name = "type", value = "12") })
	public DataFormatViewType getViewType() {
		return viewType;
	}

	public void setViewType(DataFormatViewType viewType) {
		this.viewType = viewType;
	}

	/**
	 * 小数位数
	 */
	@Column(name = "c_decimal")
	public int getDecimal() {
		// This is a primitive int, so a new format has 0 decimal places until one is set.
		return decimal;
	}

	public void setDecimal(int decimal) {
		this.decimal = decimal;
	}

	/**
	 * 显示前乘以的比例
	 */
	@Column(name = "c_scale")
	public double getScale() {
		// For example, a scale of 100 turns a stored 0.25 into 25 for display.
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	/**
	 * 日期部分的 SimpleDateFormat 格式
	 */
	@Column(name = "c_date")
	public String getDate() {
		// This holds a pattern string such as "yyyy-MM-dd", not a date value.
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * 时间部分的 SimpleDateFormat 格式
	 */
	@Column(name = "c_time")
	public String getTime() {
		// Pattern for the time part, such as "HH:mm:ss", kept apart from the date pattern.
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
