package bof.connectionpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Test;

/**
 * 连接池：数据源标识经提供者取得连接信息，归还的连接回滚未提交的事务后再借出。
 */
public class ConnectionPoolTest {

	private final IConnectionInfo info = new IConnectionInfo() {
		// nanoTime gives each test instance a fresh in-memory database, so the create table never
		// clashes.
		private final String url = "jdbc:hsqldb:mem:pool" + System.nanoTime();

		public String getId() {
			return "DS.TEST";
		}

		public String getDriver() {
			return "org.hsqldb.jdbc.JDBCDriver";
		}

		public String getUrl() {
			return url;
		}

		public String getUser() {
			return "SA";
		}

		public String getPassword() {
			return "";
		}

		public int getMaxConnection() {
			// One connection only, so the second getConnection must return the same pooled
			// connection.
			return 1;
		}

		public String getValidationQuery() {
			return "select 1 from (values(0))";
		}

		public int getTransactionIsolation() {
			return -1;
		}
	};

	@After
	public void close() throws Exception {
		// The pool is a singleton: close it and clear the provider so no state leaks into other
		// tests.
		ConnectionPool.getInstance().closePool(info);
		ConnectionPool.getInstance().setProvider(null);
	}

	@Test
	public void returnedConnectionIsResetBeforeReuse() throws Exception {
		ConnectionPool.getInstance().setProvider(new IConnectionInfoProvider() {
			public IConnectionInfo getConnectionInfo(String id) {
				return id.equals("DS.TEST") ? info : null;
			}
		});
		Connection conn = ConnectionPool.getInstance().getConnection("DS.TEST");
		conn.createStatement().execute("create table t_pool (c_id varchar(10))");
		conn.setAutoCommit(false);
		conn.createStatement().executeUpdate("insert into t_pool values('a')");
		// Closing returns the connection to the pool; this handle reports closed from now on.
		conn.close();
		assertTrue(conn.isClosed());

		// 最大连接数为 1：再借到的是同一个连接，未提交的插入已回滚
		conn = ConnectionPool.getInstance().getConnection("DS.TEST");
		assertTrue(conn.getAutoCommit());
		ResultSet rs = conn.createStatement().executeQuery("select count(*) from t_pool");
		rs.next();
		assertEquals(0, rs.getInt(1));
		conn.close();
	}
}
