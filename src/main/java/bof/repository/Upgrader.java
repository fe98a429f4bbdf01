/*
 * Runs a module's upgrade chain on one JDBC connection, committing once per step. It reads the
 * stored version from t_systemconfig, creates step classes by reflection from the given package,
 * and hands each step a wrapped connection. After each successful step it writes that step's new
 * version and commits. The next class name comes from the version just stored. The chain ends when
 * no class exists for that version, when a step fails, or when a later step leaves the version
 * unchanged.
 */
package bof.repository;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import bof.util.DBType;

/**
 * 升级链的驱动：先执行包中的 UpgradeTask_New，再按当前版本执行 UpgradeTask_&lt;版本，点换成下划线&gt;，
 * 每个步骤成功后提交并把 getNewVersion() 存为 t_systemconfig 的 DATABASE_VERSION；步骤失败时回滚并停止，
 * 没有当前版本的步骤时结束。步骤得到的连接上，没有加入语句的 executeBatch() 什么也不做（HSQLDB 对此报错）。
 */
class Upgrader {

	private static final Logger log = Logger.getLogger(Upgrader.class);

	static final String VERSION_KEY = "DATABASE_VERSION";

	private Upgrader() {
	}

	/**
	 * 执行升级链，返回最后存下的版本；连接的事务由这里管理。
	 */
	static String upgrade(Connection conn, DBType type, String packageName) throws SQLException {
		// Auto-commit is off, so each step's work can be rolled back as one unit.
		conn.setAutoCommit(false);
		// Null when no version row exists yet; this later selects insert over update.
		String version = readVersion(conn);
		// Steps get the proxy, while version reads, version writes, commit and rollback use the
		// raw connection.
		Connection stepConn = emptyBatchTolerant(conn);
		UpgradeTask task = newTask(packageName + ".UpgradeTask_New");
		// Lets the first step keep the version unchanged and still continue to the version-named
		// step.
		boolean first = true;
		while (task != null) {
			String target = task.getNewVersion();
			boolean done;
			try {
				done = task.doUpgrade(stepConn, type);
			} catch (RuntimeException e) {
				log.error("Upgrade step " + task.getClass().getName() + " fail.", e);
				done = false;
			}
			if (!done) {
				// Discards the step's uncommitted work; the version from the last commit is
				// returned.
				conn.rollback();
				log.error("Upgrade module '" + moduleName(packageName) + "' to " + target + " fail, stays at " + version);
				return version;
			}
			String newVersion = task.getNewVersion();
			if (!newVersion.equals(version)) {
				// version != null chooses update over insert. The row is written before commit, so
				// the step's changes and its version are committed together.
				writeVersion(conn, version != null, newVersion);
				log.info("Upgrade module '" + moduleName(packageName) + "' to " + newVersion);
			} else if (!first) {
				// 步骤没有改变版本，不能再按版本往下找
				conn.commit();
				return version;
			}
			conn.commit();
			first = false;
			version = newVersion;
			// For example, version "2.1" looks up <package>.UpgradeTask_2_1.
			task = newTask(packageName + ".UpgradeTask_" + version.replace('.', '_'));
		}
		return version;
	}

	/**
	 * 模块名：升级包名去掉末尾的 ".upgrade"。
	 */
	private static String moduleName(String packageName) {
		// ".upgrade" is 8 chars long, so "a.b.upgrade" becomes "a.b".
		return packageName.endsWith(".upgrade") ? packageName.substring(0, packageName.length() - 8) : packageName;
	}

	/**
	 * A missing class returns null and ends the chain. A class that exists but cannot be
	 * constructed or cast throws IllegalStateException.
	 */
	private static UpgradeTask newTask(String className) {
		Class<?> clazz;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
		try {
			return (UpgradeTask) clazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create upgrade step " + className, e);
		}
	}

	/**
	 * 包装连接：其 createStatement()/prepareStatement() 得到的语句在批中没有语句时 executeBatch() 返回空数组。
	 */
	private static Connection emptyBatchTolerant(final Connection conn) {
		// Only the results of createStatement and prepareStatement are wrapped; every other call
		// goes straight to conn.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Object result = invokeOn(conn, method, args);
						if (method.getName().equals("createStatement") || method.getName().equals("prepareStatement")) {
							// The proxy implements the called method's declared return type, so a
							// PreparedStatement result is still usable as a PreparedStatement.
							return batchCounting((Statement) result, method.getReturnType());
						}
						return result;
					}
				});
	}

	private static Object batchCounting(final Statement stmt, Class<?> type) {
		return Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { type },
				new InvocationHandler() {
					// Number of addBatch calls since the last forwarded executeBatch or
					// clearBatch.
					private int batchSize;

					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						String name = method.getName();
						// With zero adds, executeBatch returns an empty array without reaching the
						// driver. After two addBatch calls, the call is forwarded and the count
						// resets to 0.
						if (name.equals("executeBatch") && batchSize == 0) {
							return new int[0];
						}
						Object result = invokeOn(stmt, method, args);
						if (name.equals("addBatch")) {
							batchSize++;
						} else if (name.equals("executeBatch") || name.equals("clearBatch")) {
							batchSize = 0;
						}
						return result;
					}
				});
	}

	private static Object invokeOn(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper, so callers see the driver's own SQLException.
			throw e.getTargetException();
		}
	}

	static String readVersion(Connection conn) throws SQLException {
		PreparedStatement prep = conn.prepareStatement("select c_value from t_systemconfig where c_key = ?");
		try {
			prep.setString(1, VERSION_KEY);
			ResultSet rs = prep.executeQuery();
			// Only the first row is read; no row gives null.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			prep.close();
		}
	}

	private static void writeVersion(Connection conn, boolean exists, String version) throws SQLException {
		PreparedStatement prep = conn.prepareStatement(exists ? "update t_systemconfig set c_value = ? where c_key = ?"
				: "insert into t_systemconfig(c_value, c_key) values(?, ?)");
		try {
			prep.setString(1, version);
			prep.setString(2, VERSION_KEY);
			prep.executeUpdate();
		} finally {
			prep.close();
		}
	}
}
