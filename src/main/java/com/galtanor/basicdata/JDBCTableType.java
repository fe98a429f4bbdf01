/*
 * Enumerates four JDBC object kinds: TABLE, VIEW, PROC and MACRO.
 */
package com.galtanor.basicdata;

public enum JDBCTableType {
	TABLE, VIEW, PROC, MACRO
}
