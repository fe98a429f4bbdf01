/*
 * JPA entity for rows of t_publish_catalog, holding a String key, a catalog id and a lazily loaded
 * link to a PublishTheme. Loaded instances are shared through a read-write second-level cache in
 * the POJO region.
 */
package com.galtanor.publish;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 新闻对象
 */

@Entity
@Table( name = "t_publish_catalog" )
@Cache( usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO" )
public class PublishCatalog
{
	String id;
	PublishTheme theme;
	String catId;

	/**
	 * The mapping annotations sit on the getters, so JPA reads and writes state through these
	 * accessors.
	 */
	@Id
	@Column(name="c_id")
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	@Column(name="c_catid")
	public String getCatId()
	{
		return catId;
	}

	public void setCatId(String catId)
	{
		this.catId = catId;
	}

	/**
	 * With LAZY fetching, the theme row is loaded on first use of the returned object.
	 */
	@ManyToOne(fetch = FetchType.LAZY )
	@JoinColumn(name= "c_themeid")
	public PublishTheme getTheme()
	{
		return theme;
	}

	public void setTheme( PublishTheme theme )
	{
		this.theme = theme;
	}
}
