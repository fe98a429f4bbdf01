/*
 * Plain bean describing one catalog of a publish subject for the client. Each setter stores its
 * value unchanged, and no field is derived from another.
 */
package com.galtanor.publish;

/**
 * 发布主题中的一个目录，交给客户端显示。
 */
public class PublishCatalogData {

	private String catId;

	private String catName;

	private String fullPath;

	/** 当前用户能否访问 */
	private boolean accessible;

	/** 目录已被删除 */
	private boolean deleted;

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public boolean isAccessible() {
		return accessible;
	}

	public void setAccessible(boolean accessible) {
		this.accessible = accessible;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
