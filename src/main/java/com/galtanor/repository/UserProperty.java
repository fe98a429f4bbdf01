/*
 * Hibernate entity for a user property, an expression tied to a data source, stored in
 * t_userproperty and cached in region POJO. Three named queries find properties by name, by data
 * source id, or list all sorted by name. Unlike TransformRule and URLLink, it defines equality by
 * id, so two instances with the same id compare equal even when loaded in different sessions.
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * 用户属性：按当前用户求值的表达式
 */
@Entity
@Table(name = "t_userproperty")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// getByName and findObjectsByDsID each bind one positional argument; findAllOrderByName
		// takes none.
		@NamedQuery(name = "UserProperty.getByName", query = "from UserProperty p where p.name = ?"),
		@NamedQuery(name = "UserProperty.findObjectsByDsID", query = "from UserProperty p where p.dataSource.id = ?"),
		@NamedQuery(name = "UserProperty.findAllOrderByName", query = "from UserProperty p order by p.name") })
public class UserProperty implements IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private DataSource dataSource;
	private String name;
	private String alias;
	private ValueType dataType;
	private String expression;
	private String desc;

	@Id
	@Column(name = "c_userproid")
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

	@Column(name = "c_userproname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_userproalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	// Type 12 is java.sql.Types.VARCHAR, so the ValueType is stored by its constant name.
	@Column(name = "c_type")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "bof.util.ValueType"),
			@Parameter(name = "type", value = "12") })
	public ValueType getDataType() {
		return dataType;
	}

	public void setDataType(ValueType dataType) {
		this.dataType = dataType;
	}

	@Column(name = "c_expression")
	@Type(type = "bof.repository.StringClobType")
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Column(name = "c_userprodesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when both ids are non-null and match; an instance with a null id equals
		// nothing. Reading the other side through getId() rather than its field lets a lazy
		// Hibernate proxy answer with its id.
		return obj instanceof UserProperty && id != null && id.equals(((UserProperty) obj).getId());
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which keeps hashCode consistent with equals, since only ids are
		// compared.
		return id == null ? 0 : id.hashCode();
	}
}
