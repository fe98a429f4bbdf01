/*
 * Constants naming the database kinds the framework distinguishes.
 */
package bof.util;

/**
 * 数据库类型。
 */
public enum DBType {
	DEFAULT,
	ACCESS,
	DB2,
	DB2_400,
	DB2_V9,
	EXCEL,
	HSQL,
	INFORMIX,
	MSSQL,
	MYSQL,
	ORACLE,
	ORACLE_OCI,
	SYBASE,
	TERADATA,
	TERADATA_V12
}
