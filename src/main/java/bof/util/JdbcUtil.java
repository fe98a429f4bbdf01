/*
 * Prepares JDBC statements on a caller's connection, logging the SQL text at debug level first.
 * The statement is returned, so closing it is the caller's task.
 */
package bof.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * JDBC 辅助方法：预编译语句并记录执行的 SQL。
 */
public class JdbcUtil {

	private static final Logger log = Logger.getLogger(JdbcUtil.class);

	private JdbcUtil() {
	}

	public static PreparedStatement prepareStatement(Connection conn, String sql) throws SQLException {
		// The SQL is logged before preparing, so a statement that fails to prepare still shows in
		// the log.
		log.debug(sql);
		return conn.prepareStatement(sql);
	}

	public static PreparedStatement prepareStatement(Connection conn, String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		log.debug(sql);
		return conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}
}
