/*
 * Error codes for missing panels, parameters and value providers; toString returns each code's
 * message text.
 */
package bof.param;

import bof.IErrorCode;

/**
 * 参数面板的错误码.
 */
public enum ParamErrorCode implements IErrorCode {
	PANEL_NOT_EXIST("参数面板不存在或已关闭"),
	PARAM_NOT_EXIST("参数面板中没有此参数"),
	PROVIDER_NOT_EXIST("没有此类参数的取值提供者");

	private final String message;

	private ParamErrorCode(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
