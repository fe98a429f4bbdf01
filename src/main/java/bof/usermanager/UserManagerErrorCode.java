/*
 * Error codes raised by user management, each carrying its display text.
 */
package bof.usermanager;

import bof.IErrorCode;

/**
 * 用户管理的错误码。
 */
public enum UserManagerErrorCode implements IErrorCode {

	USER_NOT_EXIST("用户不存在"),
	GROUP_NOT_EXIST("用户组不存在"),
	ROLE_NOT_EXIST("角色不存在"),
	DUPLICATE_NAME("名称已存在"),
	GROUP_HAS_SUBGROUP("用户组下还有下级组，不能删除"),
	NO_PERMISSION("没有管理用户的权限");

	private final String message;

	private UserManagerErrorCode(String message) {
		this.message = message;
	}

	/**
	 * Yields the message text, not the constant name, wherever the code is turned into a string.
	 */
	@Override
	public String toString() {
		return message;
	}
}
