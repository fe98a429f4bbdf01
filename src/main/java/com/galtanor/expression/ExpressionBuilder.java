/*
 * Turns expression text into a Node tree in one left-to-right pass over a shared cursor pos.
 * parseSequence gathers plain text into a buffer and hands each ^X_ reference to parseRef.
 * Ignorable areas and function parameters recurse into parseSequence, which stops with pos on its
 * terminator; the caller then checks and consumes that terminator.
 */
package com.galtanor.expression;

import bof.BOFException;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.expression.ast.ColumnNode;
import com.galtanor.expression.ast.ExpressionNode;
import com.galtanor.expression.ast.FunctionNode;
import com.galtanor.expression.ast.FunctionParamNode;
import com.galtanor.expression.ast.Node;
import com.galtanor.expression.ast.ParamIgnoreAreaNode;
import com.galtanor.expression.ast.ParamNode;
import com.galtanor.expression.ast.SubQueryNode;
import com.galtanor.expression.ast.TableNode;
import com.galtanor.expression.ast.TextNode;
import com.galtanor.expression.ast.UserPropNode;

/**
 * 把表达式文本解析成语法树.
 * 文本中的引用：^C_字段ID^、^T_表ID^、^P_参数ID^、^S_查询ID^、^A_用户属性名^、
 * ^F_函数名(参数1,参数2)^（参数本身也是表达式），可忽略区 {[ ... ]}；其余原样为文本，换行单独成节点.
 */
public class ExpressionBuilder {

	/**
	 * Type letters accepted after '^'; any other letter leaves the '^' as plain text.
	 */
	private static final String REF_TYPES = "CTPSAF";

	private final String text;

	/**
	 * Advanced by every parse method past what it consumed; error reports its value.
	 */
	private int pos;

	private ExpressionBuilder(String text) {
		this.text = text;
	}

	public static ExpressionNode parseExpression(String text) {
		ExpressionNode root = new ExpressionNode();
		if (text == null) {
			return root;
		}
		ExpressionBuilder builder = new ExpressionBuilder(text);
		builder.parseSequence(root, false, false);
		return root;
	}

	// reads items into parent until the end, "]}" (inArea) or a top level ',' / ')' (inFunction)
	private void parseSequence(Node parent, boolean inArea, boolean inFunction) {
		StringBuilder buff = new StringBuilder();
		// a parameter ends at the first ',' or ')' outside brackets and quotes
		int comma = inFunction ? TextQueryColumnParser.indexOutside(text, pos, ",") : -1;
		// Both positions are fixed on entry. For parameter text "a,(b,c))" comma is 1 and close is
		// 7, because the ')' at 6 only closes the bracket opened at 2.
		int close = inFunction ? TextQueryColumnParser.indexOutside(text, pos, ")") : -1;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			// Pending text is flushed before each child node so children keep their source order.
			if (isRefStart(pos)) {
				addText(parent, buff);
				parseRef(parent);
				continue;
			}
			if (text.startsWith("{[", pos)) {
				addText(parent, buff);
				pos += 2;
				ParamIgnoreAreaNode area = new ParamIgnoreAreaNode();
				// Nested areas recurse the same way; the inner call stops on ]} without consuming
				// it.
				parseSequence(area, true, false);
				if (!text.startsWith("]}", pos)) {
					throw error("缺少 ]}");
				}
				pos += 2;
				parent.addChild(area);
				continue;
			}
			if (inArea && text.startsWith("]}", pos)) {
				break;
			}
			// Outside function parameters both values are -1, which pos never equals.
			if (pos == comma || pos == close) {
				break;
			}
			// Each line break is a node of its own, so "a\r\nb" gives text nodes a, \r, \n and b.
			if (c == '\n' || c == '\r') {
				addText(parent, buff);
				buff.append(c);
				addText(parent, buff);
				pos++;
				continue;
			}
			buff.append(c);
			pos++;
		}
		addText(parent, buff);
	}

	private boolean isRefStart(int i) {
		return text.charAt(i) == '^' && i + 2 < text.length() && text.charAt(i + 2) == '_'
				&& REF_TYPES.indexOf(text.charAt(i + 1)) >= 0;
	}

	private void parseRef(Node parent) {
		char type = text.charAt(pos + 1);
		int start = pos + 3;
		if (type == 'F') {
			// The name runs to the first '(' after the prefix. Each loop pass parses one parameter
			// and consumes the ',' or ')' that ended it.
			int lb = text.indexOf('(', start);
			if (lb < 0) {
				throw error("函数缺少 (");
			}
			FunctionNode func = new FunctionNode();
			func.setText(text.substring(start, lb));
			pos = lb + 1;
			while (true) {
				FunctionParamNode param = new FunctionParamNode();
				parseSequence(param, false, true);
				if (pos >= text.length()) {
					throw error("函数缺少 )");
				}
				char end = text.charAt(pos++);
				// An empty list as in ^F_now()^ adds no parameter, while ^F_f(a,)^ keeps an empty
				// second one.
				if (end == ')' && func.getNumberOfChildren() == 0 && param.getNumberOfChildren() == 0) {
					break;
				}
				func.addChild(param);
				if (end == ')') {
					break;
				}
			}
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
			if (pos >= text.length() || text.charAt(pos) != '^') {
				throw error("函数缺少结尾的 ^");
			}
			pos++;
			parent.addChild(func);
			return;
		}
		// Other types end at the next '^'; 'A' is the only letter left for the default branch.
		int end = text.indexOf('^', start);
		if (end < 0) {
			throw error("引用缺少结尾的 ^");
		}
		Node node;
		switch (type) {
		case 'C':
			node = new ColumnNode();
			break;
		case 'T':
			node = new TableNode();
			break;
		case 'P':
			node = new ParamNode();
			break;
		case 'S':
			node = new SubQueryNode();
			break;
		default:
			node = new UserPropNode();
		}
		node.setText(text.substring(start, end));
		pos = end + 1;
		parent.addChild(node);
	}

	private void addText(Node parent, StringBuilder buff) {
		if (buff.length() > 0) {
			TextNode node = new TextNode();
			node.setText(buff.toString());
			parent.addChild(node);
			buff.setLength(0);
		}
	}

	private BOFException error(String msg) {
		return new BOFException(GaltaNorErrorCode.EXPR_PARSE_ERROR).setDetail(msg + "(" + pos + "): " + text);
	}
}
