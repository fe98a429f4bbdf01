/*
 * Names a user group by id and name, plus a descend flag. The no-argument constructor leaves the
 * strings null and descend false, for filling through setters. The three-argument constructor sets
 * all three fields.
 */
package com.galtanor.client.permission;

/**
 * 数据权限应用范围中的用户组；descend 为真时下级组的用户也在范围内。
 */
public class GroupElement {

	private String id;

	private String name;

	private boolean descend;

	public GroupElement() {
	}

	public GroupElement(String id, String name, boolean descend) {
		this.id = id;
		this.name = name;
		this.descend = descend;
	}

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

	public boolean isDescend() {
		return descend;
	}

	public void setDescend(boolean descend) {
		this.descend = descend;
	}
}
