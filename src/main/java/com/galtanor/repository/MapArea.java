/*
 * Entity for a region shown on map charts. Regions form a tree through a parent id stored as a
 * plain string rather than an association, and top-level regions carry "_root" as their parent. A
 * region may name a map file and its size. It can also list extra regions drawn on its own map,
 * through the t_map_exchildarea join table. The three named queries fetch a region's children, the
 * top-level regions, and the regions that have a map file.
 */
package com.galtanor.repository;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 地图图表的地区；顶层地区的上级为 "_root"
 */
@Entity
@Table(name = "t_maparea")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// getChildMapAreas binds one '?' to a parent id. getRoots and getHasMapMapAreas take no
		// parameters. getHasMapMapAreas excludes rows whose swf is null or equal to ''.
		@NamedQuery(name = "MapArea.getChildMapAreas", query = "from MapArea m where m.parentId = ?"),
		@NamedQuery(name = "MapArea.getRoots", query = "from MapArea m where m.parentId = '_root'"),
		@NamedQuery(name = "MapArea.getHasMapMapAreas", query = "from MapArea m where m.swf is not null and m.swf <> ''") })
public class MapArea implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String parentId;
	private String swf;
	private double width;
	private double height;
	private String refId;
	private List<MapArea> exChildAreas;

	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// This is a plain string, so nothing checks that the parent exists. Passing "_root" to
	// getChildMapAreas returns the same rows as getRoots.
	@Column(name = "c_parentid")
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * 地图文件，没有地图的地区为空
	 */
	@Column(name = "c_swf")
	public String getSwf() {
		return swf;
	}

	public void setSwf(String swf) {
		this.swf = swf;
	}

	@Column(name = "c_width")
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	@Column(name = "c_height")
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	@Column(name = "c_refid")
	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	/**
	 * 另外显示在本地区地图上的地区
	 */
	@ManyToMany
	@JoinTable(name = "t_map_exchildarea", joinColumns = @JoinColumn(name = "c_area_id"),
			inverseJoinColumns = @JoinColumn(name = "c_exchildarea_id"))
	public List<MapArea> getExChildAreas() {
		return exChildAreas;
	}

	public void setExChildAreas(List<MapArea> exChildAreas) {
		this.exChildAreas = exChildAreas;
	}
}
