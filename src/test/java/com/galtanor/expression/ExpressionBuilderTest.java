package com.galtanor.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import bof.BOFException;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.expression.ast.ExpressionNode;
import com.galtanor.expression.ast.Node;
import com.galtanor.expression.ast.ParamNode;
import com.galtanor.util.NodeType;

import org.junit.Test;

/**
 * 表达式文本的解析：各种引用、函数参数（含嵌套引用与括号、引号中的逗号）、可忽略区、出错。
 */
public class ExpressionBuilderTest {

	// TYPE[text] for each child; an area lists its content, a function each argument in {}
	private static String describe(Node node) {
		StringBuilder buff = new StringBuilder();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			buff.append(child.getNodeType()).append('[').append(child.getText());
			if (child.getNodeType() == NodeType.FUNCTION) {
				// Each function argument is described on its own inside {}.
				for (int i = 0; i < child.getNumberOfChildren(); i++) {
					buff.append('{').append(describe(child.getChild(i))).append('}');
				}
			} else if (child.getNumberOfChildren() > 0) {
				buff.append(':').append(describe(child));
			}
			buff.append(']');
		}
		return buff.toString();
	}

	@Test
	public void referencesTextAndLineBreaks() {
		ExpressionNode root = ExpressionBuilder
				.parseExpression("select ^C_FIELD.ds.null.t.c^ from ^T_TAB.ds.null.t^\nwhere x = ^P_PARAM.ds.p^ ^A_dept^^S_SQLQuery.v.q^");
		assertEquals("TEXT[select ]COLUMN[FIELD.ds.null.t.c]TEXT[ from ]TABLE[TAB.ds.null.t]TEXT[\n]"
				+ "TEXT[where x = ]PARAM[PARAM.ds.p]TEXT[ ]USER_PROP[dept]SUBQUERY[SQLQuery.v.q]", describe(root));
		// Counting from 0: TEXT, COLUMN, TEXT, TABLE, the line-break TEXT, TEXT, then the PARAM.
		Node param = root.getChild(6);
		assertEquals("PARAM.ds.p", ((ParamNode) param).getParamId());
	}

	@Test
	public void functionArgumentsAndIgnoreArea() {
		ExpressionNode root = ExpressionBuilder.parseExpression(
				"{[a in (^P_x^)]} or u = ^F_CurrentUserID  ()^ and ^F_Fn(^P_y^, f(1,2), 'a,b')^");
		assertEquals(NodeType.PARAM_IGNORE_AREA, root.getFirstChild().getNodeType());
		assertEquals("PARAM_IGNORE_AREA[:TEXT[a in (]PARAM[x]TEXT[)]]TEXT[ or u = ]FUNCTION[CurrentUserID  ]"
				+ "TEXT[ and ]FUNCTION[Fn{PARAM[y]}{TEXT[ f(1,2)]}{TEXT[ 'a,b']}]", describe(root));
		Node fn = root.getChild(4);
		assertEquals(NodeType.FUNCTION_PARAM, fn.getChild(0).getNodeType());
		// A function without arguments has no children.
		assertNull(root.getChild(2).getFirstChild());
	}

	@Test
	public void unclosedReferenceIsAParseError() {
		// Each text lacks its closing "^", "]}" or ")^".
		for (String text : new String[] { "a = ^P_x", "{[ a = 1", "^F_Fn(1 " }) {
			try {
				ExpressionBuilder.parseExpression(text);
				fail(text);
			} catch (BOFException e) {
				assertEquals(GaltaNorErrorCode.EXPR_PARSE_ERROR, e.getErrorCode());
			}
		}
	}
}
