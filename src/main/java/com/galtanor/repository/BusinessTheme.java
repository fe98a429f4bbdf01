/*
 * Hibernate entity for a business theme in t_biztheme, linked lazily to its DataSource and to a
 * TableLinkView. rootObjects is working state only: after a load it stays null until a caller sets
 * it, and Hibernate never writes it back. The themes of one data source are selected by the named
 * query BusinessTheme.findObjectsByDsID.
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
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 业务主题
 */
@Entity
@Table(name = "t_biztheme")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQuery(name = "BusinessTheme.findObjectsByDsID", query = "from BusinessTheme t where t.dataSource.id = ?")
public class BusinessTheme implements IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private DataSource dataSource;
	private TableLinkView tableLinkView;
	private String name;
	private String alias;
	private String desc;
	private List<BusinessObject> rootObjects;

	@Id
	@Column(name = "c_themeid")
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

	/**
	 * Lazy link to a TableLinkView through c_viewid, fetched the first time one of its members is
	 * accessed.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_viewid")
	public TableLinkView getTableLinkView() {
		return tableLinkView;
	}

	public void setTableLinkView(TableLinkView tableLinkView) {
		this.tableLinkView = tableLinkView;
	}

	@Column(name = "c_themename")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_themealias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_themedesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 顶层业务对象，不存库，由 BusinessObjectDAO.getRoot 填入
	 */
	@Transient
	public List<BusinessObject> getRootObjects() {
		return rootObjects;
	}

	public void setRootObjects(List<BusinessObject> rootObjects) {
		this.rootObjects = rootObjects;
	}
}
