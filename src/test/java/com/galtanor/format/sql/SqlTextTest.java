package com.galtanor.format.sql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SqlTextTest {

	@Test
	public void clausesJoinsListsAndConditionsGoOnTheirOwnLines() {
		// The comma and "and" inside 'x, and y' and the ^...^ reference must not start new lines;
		// only top-level keywords and list commas do.
		String sql = "select t1.a, sum(t2.b) from ^T_TAB.DS.null.t1^ t1 left outer join t2 on t1.id=t2.id and t1.k = t2.k"
				+ " where t1.c = 'x, and y' and t1.e between 1 and 5 or t1.f is null group by t1.a having sum(t2.b) > 0";
		assertEquals("SELECT t1.a,\n"
				+ "    sum(t2.b)\n"
				+ "FROM ^T_TAB.DS.null.t1^ t1\n"
				+ "    LEFT OUTER JOIN t2 ON t1.id=t2.id\n"
				+ "        AND t1.k = t2.k\n"
				+ "WHERE t1.c = 'x, and y'\n"
				+ "    AND t1.e between 1 and 5\n"
				+ "    OR t1.f is null\n"
				+ "GROUP BY t1.a\n"
				+ "HAVING sum(t2.b) > 0", new SqlText(sql).format());
	}

	@Test
	public void subQueriesAreIndentedAndPlainParenthesesAreNotBroken() {
		// The inner (a = 1 or b = 2) stays on one line; only a parenthesis that opens a select is
		// indented and broken.
		String sql = "select * from (select a, b from t where (a = 1 or b = 2)) x union all select 1, 2 from dual";
		assertEquals("SELECT *\n"
				+ "FROM (\n"
				+ "    SELECT a,\n"
				+ "        b\n"
				+ "    FROM t\n"
				+ "    WHERE (a = 1 or b = 2)\n"
				+ ") x\n"
				+ "UNION ALL\n"
				+ "SELECT 1,\n"
				+ "    2\n"
				+ "FROM dual", new SqlText(sql).format());
	}
}
