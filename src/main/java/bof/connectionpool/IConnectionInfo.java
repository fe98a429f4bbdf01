package bof.connectionpool;

/**
 * 连接池建立数据库连接所需的信息。
 */
public interface IConnectionInfo {

	String getId();

	String getDriver();

	String getUrl();

	String getUser();

	String getPassword();

	/**
	 * 最大连接数，0 表示不限。
	 */
	int getMaxConnection();

	/**
	 * Query for checking a connection; must be valid in this database's dialect.
	 */
	String getValidationQuery();

	/**
	 * java.sql.Connection 的事务隔离级别，0 表示使用驱动的默认值。
	 */
	int getTransactionIsolation();
}
