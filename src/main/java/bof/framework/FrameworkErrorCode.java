/*
 * Error codes for the framework and for remote calls. toString gives the Chinese message, while
 * RMIServlet.errorAnswer sends the constant's name as retCode.
 */
package bof.framework;

import bof.IErrorCode;

/**
 * 框架与远程调用的错误码。
 */
public enum FrameworkErrorCode implements IErrorCode {

	CONFIG_ERROR("框架配置错误"),
	MODULE_NOT_FOUND("找不到模块"),
	METHOD_NOT_FOUND("找不到方法"),
	INVALID_ARGUMENT("参数错误"),
	UNKNOWN_ERROR("未知错误");

	private final String message;

	private FrameworkErrorCode(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
