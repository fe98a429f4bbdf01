/*
 * Hibernate entity for table t_publish_theme, cached in the read-write "POJO" region. The named
 * query PublishTheme.getThemesByGroupId selects every theme whose groupId equals its single
 * positional parameter. Its catalogs are mapped by the theme property of PublishCatalog, so that
 * side owns the join column.
 */
package com.galtanor.publish;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 发布主题：发布给一个用户组的目录
 */
@Entity
@Table( name = "t_publish_theme" )
@Cache( usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO" )
@NamedQuery( name = "PublishTheme.getThemesByGroupId", query = "from PublishTheme t where t.groupId = ?" )
public class PublishTheme
{
	String id;
	String name;
	String groupId;
	String description;
	/**
	 * Because mappedBy points to PublishCatalog.theme, adding a catalog to this list stores the
	 * link only if that catalog's theme is also set. CascadeType.ALL carries saves, merges and
	 * deletes of the theme on to every listed catalog.
	 */
	List<PublishCatalog> catalogs;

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

	@Column(name="c_name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Column(name="c_groupid")
	public String getGroupId()
	{
		return groupId;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	@Column(name="c_description")
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * 目录随主题保存和删除
	 */
	@OneToMany( mappedBy = "theme", cascade = CascadeType.ALL )
	public List<PublishCatalog> getCatalogs()
	{
		return catalogs;
	}

	public void setCatalogs( List<PublishCatalog> catalogs )
	{
		this.catalogs = catalogs;
	}
}
