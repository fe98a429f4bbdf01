/*
 * Enumerates the five query kinds: SQL, TEXT, RAWSQL, CONST and PROC.
 */
package com.galtanor.util;

public enum QueryType {
	SQL,
	TEXT,
	RAWSQL,
	CONST,
	PROC;
}
