/*
 * Generic framework error codes whose string form is the user-facing message.
 */
package bof.util;

import bof.IErrorCode;

/**
 * 框架的通用错误码。
 */
public enum CommonErrorCode implements IErrorCode {

	SESSION_INVALID("会话已失效，请重新登录"),
	XML_ERROR("XML解析错误");

	private final String message;

	private CommonErrorCode(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
