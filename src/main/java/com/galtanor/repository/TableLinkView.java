/*
 * Stores a named diagram of table links for one data source in t_tablelinkview: a name, alias and
 * description, plus a layout and the list of table ids it shows, the last two in large text
 * columns. The data source is a lazy many-to-one reference. The named queries find a view by data
 * source and alias, and find views whose table list matches a like pattern; TableLinkViewDAO runs
 * both.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;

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
import org.hibernate.annotations.Type;

/**
 * 表关系视图
 */
@Entity
@Table(name = "t_tablelinkview")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// findRefrenceTablesByTabID adds no wildcards, so to find views that contain table t1, the
		// caller passes a pattern such as %t1,% against a list like t1,t2,.
		@NamedQuery(name = "TableLinkView.getByAlias", query = "from TableLinkView v where v.dataSource.id = ? and v.alias = ?"),
		@NamedQuery(name = "TableLinkView.findRefrenceTablesByTabID", query = "from TableLinkView v where v.tableList like ?") })
public class TableLinkView implements IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private DataSource dataSource;
	private String name;
	private String alias;
	private String layout;
	private String tableList;
	private String desc;

	@Id
	@Column(name = "c_viewid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// The reference is lazy, yet getByAlias can still filter on the data source id through the
	// query join.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_datasrcid")
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Column(name = "c_viewname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_viewalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * 关系图的布局
	 */
	@Column(name = "c_viewdefine")
	@Type(type = "bof.repository.StringClobType")
	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	/**
	 * 视图中的表 id，形如 "id1,id2,"
	 */
	@Column(name = "c_tablelist")
	@Type(type = "bof.repository.StringClobType")
	public String getTableList() {
		return tableList;
	}

	public void setTableList(String tableList) {
		this.tableList = tableList;
	}

	@Column(name = "c_viewdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
