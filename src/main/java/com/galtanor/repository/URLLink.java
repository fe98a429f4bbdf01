/*
 * Hibernate entity for a URL link on the resource tree, stored in t_urllink and cached in the
 * READ_WRITE region POJO. It has no named queries, and mapping sits on the getters, so Hibernate
 * uses property access. The url and setting columns use the StringClobType mapping; the other
 * columns are plain.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

/**
 * 资源树上的 URL 链接
 */
@Entity
@Table(name = "t_urllink")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class URLLink implements IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String alias;
	private String desc;
	private String url;
	private String setting;

	@Id
	@Column(name = "c_id")
	public String getId() {
		// The id has no generator, so it must be set before the entity is saved.
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_alias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_desc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Column(name = "c_url")
	@Type(type = "bof.repository.StringClobType")
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Column(name = "c_setting")
	@Type(type = "bof.repository.StringClobType")
	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}
}
