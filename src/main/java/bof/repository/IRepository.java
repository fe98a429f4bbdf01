/*
 * Connection settings of the repository database: type, driver, URL, server, database name and
 * credentials.
 */
package bof.repository;

import bof.util.DBType;

/**
 * 知识库（存放资源的数据库）的连接信息。
 */
public interface IRepository {

	DBType getDatabaseType();

	String getDriver();

	String getUrl();

	String getServerName();

	String getDatabaseName();

	String getUsername();

	String getPass();
}
