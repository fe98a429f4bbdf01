/*
 * Holds the knowledge-base connection settings as plain fields filled by string setters. It
 * exposes them through its own getters and also through the connection-pool view, which covers the
 * pool id, user, password and isolation level. The database type stays HSQL until setType is
 * called. setMaxConnection parses its text, so the pool reads a ready int.
 */
package bof.repository;

import bof.connectionpool.ConnectionPool;
import bof.connectionpool.IConnectionInfo;
import bof.util.DBType;
import bof.util.StringUtil;

/**
 * 知识库的连接信息，从框架配置文件的 &lt;repository&gt; 元素装入（属性 type、driver、url、username、password、
 * serverName、databaseName、maxConnection、validationQuery）。
 */
public class Repository implements IRepository, IConnectionInfo {

	/**
	 * Stays HSQL when the configuration gives no type.
	 */
	private DBType databaseType = DBType.HSQL;

	private String driver;

	private String url;

	private String serverName;

	private String databaseName;

	private String username;

	private String pass;

	private int maxConnection;

	private String validationQuery;

	public DBType getDatabaseType() {
		return databaseType;
	}

	public void setType(String type) {
		// DBType.valueOf needs the exact constant name, so an unknown or differently cased type
		// throws IllegalArgumentException.
		this.databaseType = DBType.valueOf(type);
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPass() {
		return pass;
	}

	public void setPassword(String password) {
		this.pass = password;
	}

	public int getMaxConnection() {
		return maxConnection;
	}

	public void setMaxConnection(String maxConnection) {
		// Null or empty text gives 0, "20" gives 20, and non-numeric text throws
		// NumberFormatException.
		this.maxConnection = StringUtil.isNullOrEmpty(maxConnection) ? 0 : Integer.parseInt(maxConnection);
	}

	public String getValidationQuery() {
		return validationQuery;
	}

	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	public String getId() {
		// Every instance reports the same pool id, so all repositories share one pool entry.
		return ConnectionPool.REPOSITORY_ID;
	}

	/**
	 * getUser and getPassword repeat getUsername and getPass under the names the pool interface
	 * expects.
	 */
	public String getUser() {
		return username;
	}

	public String getPassword() {
		return pass;
	}

	public int getTransactionIsolation() {
		// Returns 0 and not one of the named JDBC isolation constants.
		return 0;
	}
}
