package com.galtanor.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import bof.BOFException;
import bof.util.DBType;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.metadata.SQLPart;
import com.galtanor.util.SQLPartType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * 表达式的参数：赋值写入SQL、可忽略区、没有值时出错、收集参数；多语句表达式的预处理与清理语句；日期参数值。
 */
public class ExpressionTest {

	@Test
	public void parameterValuesAndIgnoreArea() {
		Expression expr = new Expression("a = ^P_x^ and {[b in (^P_y^)]}");
		// getParameterIDsByList records into this map, so it is cleared first to drop entries from
		// earlier calls.
		Expression.ignorableParamMap.get().clear();
		assertEquals(Arrays.asList("x", "y"), expr.getParameterIDsByList());
		assertEquals(Boolean.FALSE, Expression.ignorableParamMap.get().get("x"));
		assertEquals(Boolean.TRUE, Expression.ignorableParamMap.get().get("y"));

		Map<String, ParamValue> values = new HashMap<String, ParamValue>();
		values.put("x", new NumValue(5, ValueType.INTEGER));
		expr.setParametersValue(values);
		// Only y is missing, so its ignore area becomes " 1 = 1 ".
		assertEquals("a = 5 and  1 = 1 ", expr.getSQLPart().getSqlStr());
		// Setting values does not change the expression text.
		assertEquals("a = ^P_x^ and {[b in (^P_y^)]}", expr.getExpressionText());

		values.put("y", new MultiValue("u,v's", ValueType.STRING));
		expr.setParametersValue(values);
		// The multi value is split on commas, each part is quoted, and an inner quote is doubled.
		assertEquals("a = 5 and b in ('u','v''s')", expr.getSQLPart().getSqlStr());

		values.put("x", null);
		expr.setParametersValue(values);
		// A null value keeps the reference in the preview, and getSQLPart fails.
		assertEquals("a = ^P_x^ and b in ('u','v''s')", expr.getPreviewText());
		try {
			expr.getSQLPart();
			fail();
		} catch (BOFException e) {
			assertEquals(GaltaNorErrorCode.EXPR_PARAME_NULL_VALUE, e.getErrorCode());
		}
	}

	@Test
	public void multiSqlExpressionSeparatesPrepareOutputAndCleanup() {
		Expression expr = new Expression("");
		expr.addExpressionItem(new Expression("create table t(a int);\n"));
		// The item at index 1 is the query; items before it are prepare statements and items after
		// it are clean-up.
		expr.setOutputSql(1);
		Expression output = new Expression("");
		output.addExpressionItem(new TextExpressionItem("select a from t"));
		output.addExpressionItem(new IExpressionItem() {
			public SQLPart getSQLPart() {
				SQLPart part = new SQLPart(SQLPartType.SQLSTR, "");
				part.setPrepareSqlStr("insert into t values(1)");
				return part;
			}
		});
		expr.addExpressionItem(output);
		expr.addExpressionItem(new Expression("drop table t;\n"));

		SQLPart part = expr.getSQLPart();
		assertEquals("select a from t", part.getSqlStr());
		// The output item's own prepare statement follows the earlier prepare statements.
		assertEquals("create table t(a int);\ninsert into t values(1)", part.getPrepareSqlStr());
		assertEquals("drop table t;\n", part.getCleanupSqlStr());
	}

	@Test
	public void dateValueIsNormalisedAndWrittenForTheDatabase() {
		// Seconds are added when missing, and Oracle gets to_date with a matching format.
		assertEquals("to_date('2009-03-01 08:05:00','yyyy-mm-dd hh24:mi:ss')",
				new DateValue("2009-03-01 08:05", ValueType.DATETIME, DBType.ORACLE).getSQLPart().getSqlStr());
		// Surrounding quotes are removed, and HSQL gets a DATE literal.
		assertEquals("DATE '2009-03-01'", new DateValue("'2009-03-01'", ValueType.DATE, DBType.HSQL).getSQLPart()
				.getSqlStr());
		try {
			// The month/day/year form is rejected.
			new DateValue("03/01/2009", ValueType.DATE, DBType.MYSQL);
			fail();
		} catch (BOFException e) {
			assertEquals(GaltaNorErrorCode.PARAM_VALUE_ERROR, e.getErrorCode());
		}
	}
}
