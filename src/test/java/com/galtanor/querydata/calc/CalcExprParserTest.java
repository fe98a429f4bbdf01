package com.galtanor.querydata.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;

import antlr.TokenStreamException;
import bof.BOFException;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.querydata.Calculator;

/**
 * 非SQL计算字段的表达式：CalcExprLexer 的词语经 CalcExprParser 求值.
 */
public class CalcExprParserTest {

	private static Object eval(String expr, int row) throws Exception {
		Calculator calculator = new Calculator();
		calculator.setRow(row);
		CalcExprParser parser = new CalcExprParser(new CalcExprLexer(new StringReader(expr)));
		parser.setCalculator(calculator);
		parser.setExpr(expr);
		Object value = parser.expr();
		// String results come back as StringBuilder and are turned into String so they equal
		// String literals.
		return value instanceof StringBuilder ? value.toString() : value;
	}

	@Test
	public void numbersWithoutPointAreIntegersWithPointDoubles() throws Exception {
		assertEquals(7, eval("1+2*3", 0));
		assertEquals(9, eval("(1 + 2) * 3", 0));
		// 10/4 is integer division giving 2; a point in either operand gives a double.
		assertEquals(2, eval("10/4", 0));
		assertEquals(2.5, eval("10.0/4", 0));
		assertEquals(1.5, eval("3-1.5", 0));
		assertEquals(7, eval("1 +\r\n 2\n*\t3", 0));
		// An empty expression gives null.
		assertNull(eval("", 0));
	}

	@Test
	public void stringsLoseQuotesAreUnescapedAndConcatenate() throws Exception {
		assertEquals("abc1", eval("'abc'+1", 0));
		// \", \' and \n are unescaped; the number is appended as text.
		assertEquals("x\"y'\n2.5", eval("\"x\\\"y\\'\\n\"+2.5", 0));
		assertEquals("中文", eval("'中文'", 0));
		assertEquals("", eval("\"\"", 0));
	}

	@Test
	public void functionsAreCalledByNameWithTheirArguments() throws Exception {
		// ROWINDEX() gives the row set on the Calculator (4); names match in any case and the
		// arguments leave the result alone, so 4 * 2 = 8.
		assertEquals("No.4", eval("'No.'+ROWINDEX()", 4));
		assertEquals(8, eval("rowindex(1, 'a', (2+3)) * 2", 4));
	}

	@Test
	public void syntaxErrorsAreParseErrors() throws Exception {
		try {
			// A parser error comes as BOFException; the lexer errors below ("'abc", "@", "1.")
			// come as TokenStreamException.
			eval("(1+", 0);
			fail();
		} catch (BOFException e) {
			assertSame(GaltaNorErrorCode.EXPR_PARSE_ERROR, e.getErrorCode());
		}
		for (String bad : new String[] { "'abc", "1 @ 2", "1." }) {
			try {
				eval(bad, 0);
				fail(bad);
			} catch (TokenStreamException e) {
				// Calculator turns it into EXPR_PARSE_ERROR
			}
		}
	}
}
