/*
 * Hands out JDBC connections by data source id. "res" means the repository connection info; any
 * other id is resolved through the provider. Each distinct info id gets its own Pool, created
 * lazily under the lock on the pools map. A Pool caps the open count, reuses idle connections
 * after checking them, and returns proxies whose close() puts the connection back. JNDI URLs
 * bypass pooling entirely.
 */
package bof.connectionpool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

import bof.util.StringUtil;

/**
 * 连接池：标识 "res" 为知识库，其它标识的连接信息由 IConnectionInfoProvider 提供；每个连接信息一个池。
 * 取得的连接 close() 时回到池中。URL 以 "JNDI:" 开头时从 JNDI 取 javax.sql.DataSource，不建池。
 */
public class ConnectionPool {

	private static final Logger log = Logger.getLogger(ConnectionPool.class);

	/** 知识库的标识 */
	public static final String REPOSITORY_ID = "res";

	private static final String JNDI_PREFIX = "JNDI:";

	/** 连接数已满时最多等待的毫秒数 */
	private static final long WAIT_TIMEOUT = 30000;

	/**
	 * An eager singleton; the provider and the repository are set later through the setters.
	 */
	private static final ConnectionPool instance = new ConnectionPool();

	/**
	 * Keyed by IConnectionInfo.getId() and guarded by synchronizing on the map itself.
	 */
	private final Map<String, Pool> pools = new HashMap<String, Pool>();

	private IConnectionInfoProvider provider;

	private IConnectionInfo repository;

	private ConnectionPool() {
	}

	public static ConnectionPool getInstance() {
		return instance;
	}

	public void setProvider(IConnectionInfoProvider provider) {
		this.provider = provider;
	}

	/**
	 * 知识库的连接信息（由数据访问模块设置）；原有的连接池都关闭，数据源的标识属于原来的知识库。
	 */
	public void setRepository(IConnectionInfo repository) throws SQLException {
		// Every pool is closed, not only the repository's, so all data sources rebuild their pools
		// on the next request.
		synchronized (pools) {
			for (Pool pool : pools.values()) {
				pool.close();
			}
			pools.clear();
		}
		this.repository = repository;
	}

	public Connection getConnection(String id) throws SQLException {
		IConnectionInfo info;
		if (REPOSITORY_ID.equals(id)) {
			// Until setRepository is called, the repository is null and "res" fails with the
			// SQLException below.
			info = repository;
		} else {
			info = provider == null ? null : provider.getConnectionInfo(id);
		}
		if (info == null) {
			throw new SQLException("No connection info for data source '" + id + "'");
		}
		return getConnection(info);
	}

	public Connection getConnection(IConnectionInfo info) throws SQLException {
		String url = info.getUrl();
		// Each call performs a fresh lookup; the returned connection is not wrapped or counted, so
		// its close() goes straight to the DataSource's connection.
		if (url != null && url.startsWith(JNDI_PREFIX)) {
			try {
				DataSource ds = (DataSource) new InitialContext().lookup(url.substring(JNDI_PREFIX.length()));
				return ds.getConnection();
			} catch (NamingException e) {
				throw new SQLException("JNDI lookup failed: " + url, e);
			}
		}
		Pool pool;
		// Creating the pool under the map lock makes concurrent first requests for one id share a
		// single Pool.
		synchronized (pools) {
			pool = pools.get(info.getId());
			if (pool == null) {
				pool = new Pool(info);
				pools.put(info.getId(), pool);
			}
		}
		// Borrowing happens outside the map lock, so waiting on a full pool does not block other
		// data sources.
		return pool.getConnection();
	}

	/**
	 * 关闭连接信息对应的池（空闲连接关闭，借出的连接归还时关闭），下次取连接时按新的信息建池。
	 */
	public void closePool(IConnectionInfo info) throws SQLException {
		Pool pool;
		synchronized (pools) {
			// Taking the pool out before closing it means the next getConnection builds a new pool
			// from fresh info.
			pool = pools.remove(info.getId());
		}
		if (pool != null) {
			pool.close();
		}
	}

	/**
	 * 一个数据库的连接池。
	 */
	private static class Pool {

		private final IConnectionInfo info;

		/**
		 * Returned connections are added at the end and borrowed from the front, so the oldest
		 * idle connection is reused first.
		 */
		private final LinkedList<Connection> idle = new LinkedList<Connection>();

		/**
		 * Counts idle connections, borrowed connections and slots reserved by take for a
		 * connection still being opened.
		 */
		private int open;

		/**
		 * Once set, returned connections are closed instead of going back to the idle list.
		 */
		private boolean closed;

		Pool(IConnectionInfo info) throws SQLException {
			this.info = info;
			// An empty driver name skips loading a class and relies on drivers already registered
			// with DriverManager.
			if (!StringUtil.isNullOrEmpty(info.getDriver())) {
				try {
					Class.forName(info.getDriver());
				} catch (ClassNotFoundException e) {
					throw new SQLException("JDBC driver not found: " + info.getDriver(), e);
				}
			}
		}

		Connection getConnection() throws SQLException {
			// A null from take means a slot was reserved, so a new connection is opened. A stale
			// idle connection is discarded, which frees its slot, and the loop tries again.
			while (true) {
				Connection conn = take();
				if (conn == null) {
					return wrap(open());
				}
				if (isValid(conn)) {
					return wrap(conn);
				}
				discard(conn);
			}
		}

		/**
		 * 取一个空闲连接；没有空闲连接且可以新建时返回 null（已计入连接数）。
		 */
		private synchronized Connection take() throws SQLException {
			// The deadline is fixed before the loop, so wake-ups that find no connection do not
			// restart the 30-second wait.
			long end = System.currentTimeMillis() + WAIT_TIMEOUT;
			// A max of zero or less means no limit. Example: with max 5, five open and none idle,
			// the caller waits up to 30000 ms for a release or discard and then gets an
			// SQLException.
			while (idle.isEmpty() && info.getMaxConnection() > 0 && open >= info.getMaxConnection()) {
				long wait = end - System.currentTimeMillis();
				if (wait <= 0) {
					throw new SQLException("No free connection for data source '" + info.getId() + "' (max "
							+ info.getMaxConnection() + ")");
				}
				try {
					wait(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new SQLException("Interrupted while waiting for a connection", e);
				}
			}
			if (!idle.isEmpty()) {
				return idle.removeFirst();
			}
			open++;
			return null;
		}

		private Connection open() throws SQLException {
			try {
				Connection conn = DriverManager.getConnection(info.getUrl(), info.getUser(), info.getPassword());
				if (info.getTransactionIsolation() > 0) {
					conn.setTransactionIsolation(info.getTransactionIsolation());
				}
				return conn;
			} catch (SQLException e) {
				// Frees the slot reserved in take, so a failed open does not permanently lower the
				// pool's capacity.
				discard(null);
				throw e;
			}
		}

		private boolean isValid(Connection conn) {
			try {
				if (conn.isClosed()) {
					return false;
				}
				// Without a validation query, only isClosed is checked.
				if (!StringUtil.isNullOrEmpty(info.getValidationQuery())) {
					Statement stmt = conn.createStatement();
					try {
						stmt.executeQuery(info.getValidationQuery()).close();
					} finally {
						stmt.close();
					}
				}
				return true;
			} catch (SQLException e) {
				log.warn("Invalid pooled connection of data source '" + info.getId() + "': " + e.getMessage());
				return false;
			}
		}

		/**
		 * 关闭一个连接并从连接数中去掉。
		 */
		private synchronized void discard(Connection conn) {
			// notifyAll wakes callers blocked in take, because a slot has just become free.
			open--;
			notifyAll();
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					log.warn("Close connection failed", e);
				}
			}
		}

		/**
		 * 连接归还：回滚未提交的事务、恢复自动提交后放回空闲列表；池已关闭时关闭连接。
		 */
		void release(Connection conn) {
			try {
				// Connections left in manual-commit mode are rolled back and reset, so the next
				// borrower starts in auto-commit with no leftover work.
				if (!conn.getAutoCommit()) {
					conn.rollback();
					conn.setAutoCommit(true);
				}
			} catch (SQLException e) {
				// A connection that fails during reset is dropped rather than reused.
				discard(conn);
				return;
			}
			synchronized (this) {
				if (!closed) {
					idle.addLast(conn);
					notifyAll();
					return;
				}
			}
			// Reached only when the pool was closed while this connection was borrowed.
			discard(conn);
		}

		synchronized void close() {
			closed = true;
			while (!idle.isEmpty()) {
				// Only idle connections are closed here; borrowed ones are closed later by
				// release.
				discard(idle.removeFirst());
			}
		}

		/**
		 * 包装连接：close() 把连接还给池，其余调用交给真实连接。
		 */
		private Connection wrap(final Connection conn) {
			InvocationHandler handler = new InvocationHandler() {
				// Tracked per proxy, so closing the same proxy twice returns the connection only
				// once.
				private boolean released;

				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					String name = method.getName();
					// Object methods never reach the real connection: equals and hashCode use the
					// proxy's identity, and toString reports "Pooled " with the real connection's
					// text.
					if (method.getDeclaringClass() == Object.class) {
						if (name.equals("equals")) {
							return proxy == args[0];
						}
						return name.equals("hashCode") ? System.identityHashCode(proxy) : "Pooled " + conn;
					}
					if (name.equals("close")) {
						if (!released) {
							released = true;
							release(conn);
						}
						return null;
					}
					if (name.equals("isClosed")) {
						// A released proxy reports closed even though the real connection stays
						// open in the pool.
						return released || conn.isClosed();
					}
					if (released) {
						throw new SQLException("Connection is closed");
					}
					try {
						return method.invoke(conn, args);
					} catch (InvocationTargetException e) {
						// Unwrapping rethrows the real connection's SQLException directly instead
						// of wrapped in a reflection exception.
						throw e.getTargetException();
					}
				}
			};
			return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
					new Class<?>[] { Connection.class }, handler);
		}
	}
}
