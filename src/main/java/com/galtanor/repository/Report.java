/*
 * Maps reports to t_report, keyed by a string id, with a name, alias, type, description and two
 * large text columns: the report content and a stored result. Instances are cached read-write in
 * the POJO region. The one named query selects reports whose content matches a like pattern given
 * by the caller, and ReportDAO runs it.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

/**
 * 报表（电子表格式的简单报表或存储的报表结果）
 */
@Entity
@Table(name = "t_report")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQuery(name = "Report.findObjectsByKey", query = "from Report r where r.content like ?")
public class Report implements IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String alias;
	private String type;
	private String content;
	private String desc;
	private String storedResult;

	@Id
	@Column(name = "c_reportid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Name and alias are stored in separate columns, and nothing here enforces that either is
	 * unique.
	 */
	@Column(name = "c_reportname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_reportalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * SIMPLE_REPORT 或 STORED_REPORT
	 */
	@Column(name = "c_reporttype")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Content and stored result both go through StringClobType, and findObjectsByKey searches only
	 * this column, not the stored result.
	 */
	@Column(name = "c_content")
	@Type(type = "bof.repository.StringClobType")
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Column(name = "c_desc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 存储报表的结果数据
	 */
	@Column(name = "c_storedresult")
	@Type(type = "bof.repository.StringClobType")
	public String getStoredResult() {
		return storedResult;
	}

	public void setStoredResult(String storedResult) {
		this.storedResult = storedResult;
	}
}
