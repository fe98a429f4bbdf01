package bof.repository;

import bof.IErrorCode;

/**
 * 数据访问模块的错误码。
 */
public enum DAOErrorCode implements IErrorCode {

	REPOSITORY_ERROR("知识库访问出错"),
	REPOSITORY_UNSUPPORT_TYPE("知识库不支持该数据库类型");

	private final String message;

	private DAOErrorCode(String message) {
		this.message = message;
	}

	/**
	 * Gives the readable message; name() stays the code sent as retCode in replies.
	 */
	@Override
	public String toString() {
		return message;
	}
}
