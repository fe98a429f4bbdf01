/*
 * Hibernate entity for a calculated field stored in t_calcfield and scoped to a DataSource rather
 * than to a table or theme. It carries an expression and a condition as CLOB text, along with a
 * value type, display format, group participation and build-SQL flag, and is exposed through
 * IField. Named queries fetch one field by data source id and name, every field of a data source,
 * or the fields whose expression matches a LIKE pattern, the last letting callers find calculated
 * fields that refer to a given key.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;
import bof.util.ValueType;

import com.galtanor.util.TakePartInGroup;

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
 * 数据源级的计算字段
 */
@Entity
@Table(name = "t_calcfield")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// getByName is read as a unique result, so it assumes names are unique within one data
		// source.
		@NamedQuery(name = "CalcField.getByName", query = "from CalcField f where f.dataSource.id = ? and f.name = ?"),
		@NamedQuery(name = "CalcField.findObjectsByExpressionKey", query = "from CalcField f where f.expression like ?"),
		@NamedQuery(name = "CalcField.findObjectsByDsID", query = "from CalcField f where f.dataSource.id = ?") })
public class CalcField implements IField, IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private DataSource dataSource;
	private String name;
	private String alias;
	private String expression;
	private ValueType dataType;
	private String dataFormat;
	private String condition;
	private String desc;
	private TakePartInGroup isInGroup;
	private boolean isBuildSql;

	@Id
	@Column(name = "c_fieldid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_datasrcid")
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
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

	// This is the column that findObjectsByExpressionKey searches with LIKE; the caller adds the %
	// wildcards.
	@Column(name = "c_fieldexp")
	@Type(type = "bof.repository.StringClobType")
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	// Stored by constant name through EnumType with type 12 (java.sql.Types.VARCHAR), so renaming
	// a ValueType constant breaks existing rows.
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

	@Column(name = "c_dataformat")
	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	@Column(name = "c_condition")
	@Type(type = "bof.repository.StringClobType")
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	@Column(name = "c_fielddesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	// TakePartInGroup is likewise stored by constant name in a VARCHAR column.
	@Column(name = "c_isingroup")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "com.galtanor.util.TakePartInGroup"),
			@Parameter(name = "type", value = "12") })
	public TakePartInGroup getIsInGroup() {
		return isInGroup;
	}

	public void setIsInGroup(TakePartInGroup isInGroup) {
		this.isInGroup = isInGroup;
	}

	// numeric_boolean stores 1 for true and 0 for false; the primitive field means an unset flag
	// is false.
	@Column(name = "c_isbuildsql")
	@Type(type = "numeric_boolean")
	public boolean getIsBuildSql() {
		return isBuildSql;
	}

	public void setIsBuildSql(boolean isBuildSql) {
		this.isBuildSql = isBuildSql;
	}
}
