/*
 * Unchecked, so callers of ClientConnector need not declare it; the cause, when given, carries the
 * transport or parse error underneath.
 */
package bof.sdk;

/**
 * 远程调用失败：服务器回答的 retCode 不是 "0"，或者通讯出错。
 */
public class RemoteException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RemoteException(String message) {
		super(message);
	}

	public RemoteException(String message, Throwable cause) {
		super(message, cause);
	}
}
