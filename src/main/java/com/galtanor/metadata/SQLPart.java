/*
 * One piece of SQL in an expression: its type and text, plus the statements to run before and
 * after it.
 */
package com.galtanor.metadata;

import com.galtanor.util.SQLPartType;

/**
 * 表达式的一段SQL：类型、SQL文本，以及执行前后要先后运行的预处理、清理语句.
 */
public class SQLPart {

	private SQLPartType type;

	private String sqlStr;

	/**
	 * Empty strings rather than null, so callers can read or concatenate them without null checks.
	 */
	private String prepareSqlStr = "";

	private String cleanupSqlStr = "";

	public SQLPart(SQLPartType type, String sqlStr) {
		this.type = type;
		this.sqlStr = sqlStr;
	}

	public SQLPartType getType() {
		return type;
	}

	public String getSqlStr() {
		return sqlStr;
	}

	public String getPrepareSqlStr() {
		return prepareSqlStr;
	}

	public void setPrepareSqlStr(String prepareSqlStr) {
		this.prepareSqlStr = prepareSqlStr;
	}

	public String getCleanupSqlStr() {
		return cleanupSqlStr;
	}

	public void setCleanupSqlStr(String cleanupSqlStr) {
		this.cleanupSqlStr = cleanupSqlStr;
	}
}
