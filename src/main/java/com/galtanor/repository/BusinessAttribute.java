/*
 * Hibernate entity for a business attribute in t_bizattr, attached lazily to a BusinessTheme, a
 * BusinessObject and a DataSource through three separate foreign keys. Expression and condition
 * are kept as CLOB text; the data type and group participation enums are stored by constant name;
 * isBuildSql is stored as a number. Named queries select attributes by theme id, by data source
 * id, or by a LIKE pattern over the expression text, which lets callers find attributes whose
 * expression mentions a given key.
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
 * 业务属性
 */
@Entity
@Table(name = "t_bizattr")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// The expression query passes its argument straight into LIKE, so the caller must add any
		// % wildcards; without them only an identical expression matches.
		@NamedQuery(name = "BusinessAttribute.findObjectsByThemeID", query = "from BusinessAttribute a where a.theme.id = ?"),
		@NamedQuery(name = "BusinessAttribute.findObjectsByExpressionKey", query = "from BusinessAttribute a where a.expressionText like ?"),
		@NamedQuery(name = "BusinessAttribute.findObjectsByDsID", query = "from BusinessAttribute a where a.dataSource.id = ?") })
public class BusinessAttribute implements IField, IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private BusinessTheme theme;
	private BusinessObject object;
	private DataSource dataSource;
	private String name;
	private String alias;
	private String expressionText;
	private ValueType dataType;
	private String dataFormat;
	private String condition;
	private String desc;
	private TakePartInGroup isInGroup;
	private boolean isBuildSql;

	@Id
	@Column(name = "c_attrid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// theme, object and dataSource are independent columns, so setting one of them does not update
	// the others.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_themeid")
	public BusinessTheme getTheme() {
		return theme;
	}

	public void setTheme(BusinessTheme theme) {
		this.theme = theme;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_objectid")
	public BusinessObject getObject() {
		return object;
	}

	public void setObject(BusinessObject object) {
		this.object = object;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_datasrcid")
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Column(name = "c_attrname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_attralias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	// This is the text that findObjectsByExpressionKey searches with LIKE.
	@Column(name = "c_expression")
	@Type(type = "bof.repository.StringClobType")
	public String getExpressionText() {
		return expressionText;
	}

	public void setExpressionText(String expressionText) {
		this.expressionText = expressionText;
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

	@Column(name = "c_attrdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	// Stored by constant name in the same way as dataType, through EnumType with VARCHAR type 12.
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

	// numeric_boolean writes true as 1 and false as 0; because the field is a primitive, a new
	// attribute starts out false.
	@Column(name = "c_isbuildsql")
	@Type(type = "numeric_boolean")
	public boolean getIsBuildSql() {
		return isBuildSql;
	}

	public void setIsBuildSql(boolean isBuildSql) {
		this.isBuildSql = isBuildSql;
	}
}
