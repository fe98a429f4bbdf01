/*
 * Persists portal page content as a Hibernate entity in t_portal, keyed by a string id, with the
 * content in a large text column and instances kept in the read-write second-level cache region
 * POJO.
 */
package com.galtanor.repository;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

/**
 * 门户页面的内容
 */
@Entity
@Table(name = "t_portal")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class Portal implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String content;

	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Stored through the StringClobType user type rather than a plain column mapping.
	 */
	@Column(name = "c_content")
	@Type(type = "bof.repository.StringClobType")
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
