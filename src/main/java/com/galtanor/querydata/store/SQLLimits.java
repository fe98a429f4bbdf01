/*
 * Rewrites a query so the database returns only one page of rows, with one helper per database.
 * Some helpers add a row-number column that the caller must drop. indexOfSelect and indexOfOrderBy
 * find where text is inserted; indexOfOrderBy keeps the last "order" followed by "by" among the
 * positions that TextQueryColumnParser.indexOutside reports.
 */
package com.galtanor.querydata.store;

import org.hibernate.dialect.DB2Dialect;

import com.galtanor.expression.TextQueryColumnParser;

/**
 * 各数据库的分页SQL：把查询限制为从 offset 起的 maxRows 行.
 */
public class SQLLimits {

	private SQLLimits() {
	}

	/**
	 * SQL Server：offset 为0时用 top；否则在首列加入行号列 rownum_（调用者需去掉首列），
	 * 原查询的 order by 移入 row_number() 中（去掉其中字段的表名前缀）.
	 */
	public static String sqlserverLimit(String sql, int offset, int maxRows) {
		int select = indexOfSelect(sql);
		if (offset == 0) {
			// For example, "select distinct a from t" with maxRows 10 becomes "select distinct top
			// 10 a from t".
			return sql.substring(0, select) + " top " + maxRows + sql.substring(select);
		}
		int orderBy = indexOfOrderBy(sql);
		// Table prefixes are stripped because the order by now refers to the derived table row_,
		// so "order by t.a" becomes "order by a". With no order by, "(select 0)" supplies the
		// ordering that row_number() requires.
		String order = orderBy < 0 ? "order by (select 0)" : sql.substring(orderBy).replaceAll("\\b\\w+\\.(\\w+)", "$1");
		String main = orderBy < 0 ? sql : sql.substring(0, orderBy);
		return "select * from (select row_number() over (" + order + ") as rownum_, row_.* from (" + main
				+ ") row_) temp_ where rownum_ > " + offset + " and rownum_ <= " + (offset + maxRows)
				+ " order by rownum_";
	}

	/**
	 * Oracle：offset 为0时只限行数；否则在末列加入行号列 rownum_（调用者需去掉末列）.
	 */
	public static String oracleLimit(String sql, int offset, int maxRows) {
		if (offset == 0) {
			return "select * from (" + sql + ") where rownum <= " + maxRows;
		}
		// With offset 20 and maxRows 10, the inner filter stops at row 30 and the outer filter
		// drops the first 20.
		return "select * from (select row_.*, rownum rownum_ from (" + sql + ") row_ where rownum <= "
				+ (offset + maxRows) + ") where rownum_ > " + offset;
	}

	/**
	 * MySQL：limit offset,maxRows.
	 */
	public static String mysqlLimit(String sql, int offset, int maxRows) {
		return sql + " limit " + offset + "," + maxRows;
	}

	/**
	 * Teradata：用 qualify 取第 firstRow 到第 lastRow 行（行号从1开始），不增加列.
	 */
	public static String teradataLimit(String sql, int firstRow, int lastRow) {
		int orderBy = indexOfOrderBy(sql);
		String between = " between " + firstRow + " and " + lastRow;
		if (orderBy < 0) {
			return sql + " qualify sum(1) over (rows unbounded preceding)" + between;
		}
		String order = sql.substring(orderBy);
		// The order by is repeated at the end so the qualified rows also come back sorted.
		return sql.substring(0, orderBy) + " qualify row_number() over (" + order + ")" + between + " " + order;
	}

	/**
	 * DB2：在首列加入行号列（调用者需去掉首列）。无 offset 时带一个参数（行数），有 offset 时带两个参数（起始行、结束行）.
	 */
	public static String db2Limit(String sql, boolean hasOffset) {
		return new DB2Dialect().getLimitString(sql, hasOffset);
	}

	/** 第一个 select 之后的位置（含 distinct）. */
	private static int indexOfSelect(String sql) {
		String lower = sql.toLowerCase();
		int index = lower.indexOf("select") + "select".length();
		String rest = lower.substring(index).trim();
		if (rest.startsWith("distinct")) {
			index = lower.indexOf("distinct", index) + "distinct".length();
		}
		return index;
	}

	/** 最外层 order by 的位置（不在括号或字符串中），没有时为 -1. */
	static int indexOfOrderBy(String sql) {
		int found = -1;
		for (int i = TextQueryColumnParser.indexOutside(sql, 0, "order"); i >= 0; i = TextQueryColumnParser
				.indexOutside(sql, i + 1, "order")) {
			// The regex is case-insensitive and spans lines, so "ORDER" followed by a line break
			// and "BY" still matches.
			if (sql.substring(i + "order".length()).matches("(?is)\\s+by.*")) {
				found = i;
			}
		}
		return found;
	}
}
