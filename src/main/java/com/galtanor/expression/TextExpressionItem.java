/*
 * Guesses the SQL type of literal text while returning the text itself, untrimmed, as the
 * fragment.
 */
package com.galtanor.expression;

import com.galtanor.metadata.SQLPart;
import com.galtanor.util.SQLPartType;

import java.util.regex.Pattern;

/**
 * 原样写入SQL的文本；引号括起的是字符串，数字是数值，其余类型未知.
 */
public class TextExpressionItem implements IExpressionItem {

	/**
	 * Accepts an optional sign, digits and an optional fraction only, so "1e5" and ".5" stay
	 * unknown.
	 */
	private static final Pattern NUMBER = Pattern.compile("[-+]?\\d+(\\.\\d+)?");

	private String text;

	public TextExpressionItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public SQLPart getSQLPart() {
		String tmp = text.trim();
		SQLPartType type = SQLPartType.SQLUnknown;
		// Only the two ends are compared, so "'a'" is a string, "'" and "'a" are not, and "'a' ||
		// 'b'" counts as one string.
		if (tmp.length() > 1 && (tmp.charAt(0) == '\'' || tmp.charAt(0) == '"')
				&& tmp.charAt(tmp.length() - 1) == tmp.charAt(0)) {
			type = SQLPartType.SQLSTR;
		} else if (NUMBER.matcher(tmp).matches()) {
			type = SQLPartType.SQLNUM;
		}
		return new SQLPart(type, text);
	}
}
