package com.galtanor.repository;

import bof.repository.IEditableResource;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

/**
 * 业务视图；定义保存为 XML。
 * 映射在字段上：setFields 只替换列表的内容，Hibernate 直接读写字段。
 */
@Entity
@Table(name = "t_bizview")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		@NamedQuery(name = "BusinessView.findBusinessViewsByDefineXmlKey", query = "from BusinessView v where v.defineXml like ?"),
		@NamedQuery(name = "BusinessView.findBusinessViewsByDsID", query = "from BusinessView v where v.dataSource.id = ?") })
public class BusinessView implements ITable, IEditableResource {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "c_viewid")
	private String id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_datasrcid")
	private DataSource dataSource;

	@Column(name = "c_viewname")
	private String name;

	@Column(name = "c_viewalias")
	private String alias;

	@Column(name = "c_viewdefine")
	@Type(type = "bof.repository.StringClobType")
	private String defineXml;

	@Column(name = "c_viewdesc")
	private String desc;

	/**
	 * 输出字段，由 GaltaNorCatalogTreeHelper 随目录节点逐个保存和删除
	 */
	@OneToMany(mappedBy = "view")
	private List<BusinessViewOutputField> fields = new ArrayList<BusinessViewOutputField>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDefineXml() {
		return defineXml;
	}

	public void setDefineXml(String defineXml) {
		this.defineXml = defineXml;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<BusinessViewOutputField> getFields() {
		return fields;
	}

	public void setFields(List<BusinessViewOutputField> fields) {
		this.fields = fields;
	}
}
