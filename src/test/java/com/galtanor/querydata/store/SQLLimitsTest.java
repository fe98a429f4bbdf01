package com.galtanor.querydata.store;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 分页SQL：在 HSQLDB 的 Oracle/SQL Server/MySQL 兼容模式下执行，其余检查生成的SQL.
 */
public class SQLLimitsTest {

	/**
	 * Names run the other way from ids, so ordering by name lists ids from 9 down.
	 */
	private static final String SQL = "select id, name from t where id > 1 order by name";

	private Connection conn;

	private Statement stat;

	@Before
	public void setUp() throws Exception {
		// Every test uses the same in-memory database name; the shutdown in tearDown drops it so
		// setUp can create t again.
		conn = DriverManager.getConnection("jdbc:hsqldb:mem:SQLLimitsTest", "SA", "");
		stat = conn.createStatement();
		stat.execute("create table t(id int, name varchar(10))");
		for (int i = 1; i <= 9; i++) {
			// Id 1 gets 'n9' and id 9 gets 'n1'.
			stat.execute("insert into t values(" + i + ",'n" + (10 - i) + "')");
		}
	}

	@After
	public void tearDown() throws Exception {
		stat.execute("shutdown");
		conn.close();
	}

	/** 结果：每行各列以逗号连接，行以分号连接. */
	private String rows(String syntax, String sql) throws Exception {
		// The compatibility mode is on only for this query and switched off afterwards.
		stat.execute("set database sql syntax " + syntax + " true");
		ResultSet rs = stat.executeQuery(sql);
		StringBuilder result = new StringBuilder();
		int columns = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			for (int i = 1; i <= columns; i++) {
				result.append(rs.getString(i)).append(i < columns ? "," : ";");
			}
		}
		stat.execute("set database sql syntax " + syntax + " false");
		return result.toString();
	}

	@Test
	public void pagesKeepTheOrderAndOracleAddsTheRowNumberLast() throws Exception {
		// Arguments are offset then count; only Oracle at offset 3 adds the row number (4 to 6) as
		// a last column.
		assertEquals("9,n1;8,n2;7,n3;", rows("ora", SQLLimits.oracleLimit(SQL, 0, 3)));
		assertEquals("6,n4,4;5,n5,5;4,n6,6;", rows("ora", SQLLimits.oracleLimit(SQL, 3, 3)));
		assertEquals("9,n1;8,n2;7,n3;", rows("mss", SQLLimits.sqlserverLimit(SQL, 0, 3)));
		assertEquals("6,n4;5,n5;4,n6;", rows("mys", SQLLimits.mysqlLimit(SQL, 3, 3)));
	}

	@Test
	public void onlyTheOuterOrderByMovesIntoTheRowNumber() {
		String sql = "select a.id, (select max(x) from y order by z) m, 'order by q' from t a order by a.id";
		// For Teradata the numbers are the first and last row (4 to 6); the order by in the
		// sub-select and in the string literal stay where they are.
		assertEquals("select a.id, (select max(x) from y order by z) m, 'order by q' from t a "
				+ " qualify row_number() over (order by a.id) between 4 and 6 order by a.id",
				SQLLimits.teradataLimit(sql, 4, 6));
		// For SQL Server they are offset and count (5, 5 gives rows 6 to 10); the outer order by
		// moves into the window with its "a." prefix dropped.
		assertEquals("select * from (select row_number() over (order by id) as rownum_, row_.* from ("
				+ "select a.id, (select max(x) from y order by z) m, 'order by q' from t a "
				+ ") row_) temp_ where rownum_ > 5 and rownum_ <= 10 order by rownum_",
				SQLLimits.sqlserverLimit(sql, 5, 5));
		// Without an order by, a running sum(1) numbers the rows.
		assertEquals("select id from t qualify sum(1) over (rows unbounded preceding) between 1 and 3",
				SQLLimits.teradataLimit("select id from t", 1, 3));
	}
}
