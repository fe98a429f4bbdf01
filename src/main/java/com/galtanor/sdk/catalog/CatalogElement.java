/*
 * Plain holder for one resource-tree element returned to SDK clients, with only getters and
 * setters and no logic.
 */
package com.galtanor.sdk.catalog;

/**
 * SDK 中资源树的元素：服务器回答的 id、name、alias、desc、type 与 hasChild。
 */
public class CatalogElement {

	private String id;

	private String name;

	private String alias;

	private String desc;

	private String type;

	/**
	 * Set from the server's hasChild flag to say the element may have children; it is false until
	 * set.
	 */
	private boolean mayHasChild;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isMayHasChild() {
		return mayHasChild;
	}

	public void setMayHasChild(boolean mayHasChild) {
		this.mayHasChild = mayHasChild;
	}
}
