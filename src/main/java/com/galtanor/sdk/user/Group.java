/*
 * Plain holder for a user group as the SDK exposes it: id, name, alias and description, with no
 * logic or validation.
 */
package com.galtanor.sdk.user;

/**
 * SDK 中的用户组：UserService 从服务器返回的 JSON 填写。
 */
public class Group {

	private String id;

	private String name;

	private String alias;

	private String desc;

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
}
