/*
 * Names a role by id and name. The no-argument constructor leaves both null for setter use; the
 * other constructor sets both.
 */
package com.galtanor.client.permission;

/**
 * 数据权限应用范围中的角色。
 */
public class RoleElement {

	private String id;

	private String name;

	public RoleElement() {
	}

	public RoleElement(String id, String name) {
		this.id = id;
		this.name = name;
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
}
