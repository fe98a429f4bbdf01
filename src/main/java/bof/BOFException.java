/*
 * A runtime exception that carries an error code, whose string form serves as the short message,
 * plus an optional detail text; getMessage joins them as "msg: detail", and getStackTraceInfo
 * renders the full stack trace as a string.
 */
package bof;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 框架的业务异常：带错误码、提示信息与详细信息。
 */
public class BOFException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final IErrorCode errorCode;

	/**
	 * Can be set after construction through setDetail; the constructor that takes a cause starts
	 * it from the cause's message.
	 */
	private String detail;

	public BOFException(IErrorCode errorCode) {
		super(String.valueOf(errorCode));
		this.errorCode = errorCode;
	}

	public BOFException(IErrorCode errorCode, Throwable cause) {
		super(String.valueOf(errorCode), cause);
		this.errorCode = errorCode;
		if (cause != null) {
			this.detail = cause.getMessage();
		}
	}

	public IErrorCode getErrorCode() {
		return errorCode;
	}

	/**
	 * 提示信息，即错误码的说明。
	 */
	public String getMsg() {
		return String.valueOf(errorCode);
	}

	public String getDetail() {
		return detail;
	}

	/**
	 * Returns this so a throw site can chain the call, as in new BOFException(code).setDetail(id).
	 */
	public BOFException setDetail(String detail) {
		this.detail = detail;
		return this;
	}

	@Override
	public String getMessage() {
		return detail == null ? getMsg() : getMsg() + ": " + detail;
	}

	public String getStackTraceInfo() {
		StringWriter writer = new StringWriter();
		printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
