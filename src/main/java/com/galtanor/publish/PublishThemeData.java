/*
 * Plain transfer object carrying a theme's id, group, name and description, together with its
 * catalogs as PublishCatalogData entries.
 */
package com.galtanor.publish;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布主题及其目录，交给客户端显示。
 */
public class PublishThemeData {

	private String id;

	private String groupId;

	private String name;

	private String description;

	/**
	 * Starts as an empty list and has no setter, so callers fill it through getCatalogs().add and
	 * getCatalogs does not return null.
	 */
	private List<PublishCatalogData> catalogs = new ArrayList<PublishCatalogData>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<PublishCatalogData> getCatalogs() {
		return catalogs;
	}
}
