/*
 * Hibernate entity for a registered physical table or view in t_basictable, owned by a DataSource
 * through c_datasrcid and looked up by alias within that data source via the named query
 * BasicTable.getByAlias. Its field list is the inverse side of the table property on BasicField,
 * so editing the list alone does not change any foreign key. Identity rests on id only, and clone
 * makes a shallow copy.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 登记的物理表或视图
 */
@Entity
@Table(name = "t_basictable")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQuery(name = "BasicTable.getByAlias", query = "from BasicTable t where t.dataSource.id = ? and t.alias = ?")
public class BasicTable implements ITable, IEditableResource, Cloneable {

	private static final long serialVersionUID = 1L;
	private String id;
	private DataSource dataSource;
	private String schema;
	private String name;
	private String alias;
	private String desc;
	private List<BasicField> fields;

	@Id
	@Column(name = "c_btableid")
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

	@Column(name = "c_schema")
	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	@Column(name = "c_btablename")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_btablealias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_btabledesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 字段由 BasicFieldDAO 逐个保存，这里只是反向的列表
	 */
	@OneToMany(mappedBy = "table")
	public List<BasicField> getFields() {
		return fields;
	}

	public void setFields(List<BasicField> fields) {
		this.fields = fields;
	}

	/**
	 * Object.clone copies the references as they are, so the copy shares the same dataSource
	 * object and the same fields list instance. The class implements Cloneable, so the catch
	 * branch cannot be reached.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Equal only when this id is non-null and matches the other's id, so an unsaved table with a
	 * null id is unequal to everything. The other side is read through getId() rather than its
	 * field, which matters when obj is a lazy Hibernate proxy.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof BasicTable && id != null && id.equals(((BasicTable) obj).getId());
	}

	/**
	 * Kept in step with equals: a null id hashes to 0, so assigning the id after adding the table
	 * to a hash-based set changes its hash.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
