/*
 * Hibernate entity for a business object in t_bizobject, arranged as a tree per theme: each object
 * may point to a parent through c_pobjectid, and childObjects is the inverse list of that link.
 * The attribute list is the inverse side of BusinessAttribute.object. Roots are a theme's objects
 * with no parent, found by the named query BusinessObject.getRoot. Both lists are mappedBy, so
 * stored links change only through setParentObject on a child and setObject on an attribute.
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
 * 业务对象
 */
@Entity
@Table(name = "t_bizobject")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQuery(name = "BusinessObject.getRoot", query = "from BusinessObject o where o.theme.id = ? and o.parentObject is null")
public class BusinessObject implements IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private BusinessTheme theme;
	private DataSource dataSource;
	private BusinessObject parentObject;
	private String name;
	private String alias;
	private String desc;
	private List<BusinessObject> childObjects;
	private List<BusinessAttribute> attributes;

	@Id
	@Column(name = "c_objectid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_themeid")
	public BusinessTheme getTheme() {
		return theme;
	}

	public void setTheme(BusinessTheme theme) {
		this.theme = theme;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_datasrcid")
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * A null parent marks a top-level object, and the getRoot query depends on that.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_pobjectid")
	public BusinessObject getParentObject() {
		return parentObject;
	}

	public void setParentObject(BusinessObject parentObject) {
		this.parentObject = parentObject;
	}

	@Column(name = "c_objectname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_objectalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_objectdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Inverse side, so adding a child here without also setting that child's parentObject is not
	 * saved.
	 */
	@OneToMany(mappedBy = "parentObject")
	public List<BusinessObject> getChildObjects() {
		return childObjects;
	}

	public void setChildObjects(List<BusinessObject> childObjects) {
		this.childObjects = childObjects;
	}

	/**
	 * Inverse side of BusinessAttribute.object, so the attribute's own object reference is what
	 * gets persisted.
	 */
	@OneToMany(mappedBy = "object")
	public List<BusinessAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<BusinessAttribute> attributes) {
		this.attributes = attributes;
	}
}
