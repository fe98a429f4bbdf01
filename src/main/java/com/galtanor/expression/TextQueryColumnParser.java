package com.galtanor.expression;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 从查询语句文本中取出输出列：最外层 select 与其 from 之间按逗号分开的各列.
 * 列名取 "as 别名"、末尾的别名或列本身的最后一个词（"t.c" 取 c，字段引用 ^C_...c^ 取 c，
 * 其余引用如 ^P_...^ 原样保留，"count(*)" 得 ")"，"case ... end" 得 "end"）.
 */
public class TextQueryColumnParser {

	/**
	 * @return 每列 [列名, 别名]；没有 select 时为 null
	 */
	public static List<String[]> parseExpression(String text) {
		if (text == null) {
			return null;
		}
		int start = findKeyword(text, 0, "select");
		int keywordLength = 6;
		int sel = findKeyword(text, 0, "sel");
		if (start < 0 || (sel >= 0 && sel < start)) {
			start = sel;
			keywordLength = 3;
		}
		if (start < 0) {
			return null;
		}
		start += keywordLength;
		int end = findKeyword(text, start, "from");
		String selectPart = text.substring(start, end < 0 ? text.length() : end);
		selectPart = selectPart.replaceFirst("(?is)^\\s*(distinct|all)\\s+", "");
		selectPart = selectPart.replaceFirst("(?is)^\\s*top\\s+\\d+\\s+", "");

		List<String[]> rtn = new ArrayList<String[]>();
		for (String column : split(selectPart)) {
			column = column.trim();
			if (column.length() == 0) {
				continue;
			}
			String name = columnName(column);
			rtn.add(new String[] { name, name });
		}
		return rtn;
	}

	private static String columnName(String column) {
		// the last word, keeping ^...^ references whole and ")" as a word of its own
		int i = column.length() - 1;
		if (column.charAt(i) == ')') {
			return ")";
		}
		int begin;
		if (column.charAt(i) == '^') {
			begin = column.lastIndexOf('^', i - 1);
			String ref = column.substring(begin);
			if (ref.startsWith("^C_")) {
				return ref.substring(ref.lastIndexOf('.') + 1, ref.length() - 1);
			}
			return ref;
		}
		begin = i;
		while (begin > 0 && !Character.isWhitespace(column.charAt(begin - 1)) && column.charAt(begin - 1) != '.'
				&& column.charAt(begin - 1) != ')' && column.charAt(begin - 1) != '(') {
			begin--;
		}
		String name = column.substring(begin);
		if (name.length() > 1 && (name.charAt(0) == '"' || name.charAt(0) == '[' || name.charAt(0) == '`')) {
			name = name.substring(1, name.length() - 1);
		}
		return name;
	}

	// splits on commas outside brackets and quotes
	private static List<String> split(String text) {
		List<String> rtn = new ArrayList<String>();
		int depth = 0;
		boolean quoted = false;
		int from = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && c == ',') {
				rtn.add(text.substring(from, i));
				from = i + 1;
			}
		}
		rtn.add(text.substring(from));
		return rtn;
	}

	// position of a keyword as a whole word, outside brackets and quotes; -1 when absent
	private static int findKeyword(String text, int from, String keyword) {
		String lower = text.toLowerCase(Locale.ENGLISH);
		int depth = 0;
		boolean quoted = false;
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && lower.startsWith(keyword, i)
					&& (i == 0 || !isWordChar(text.charAt(i - 1)))
					&& (i + keyword.length() == text.length() || !isWordChar(text.charAt(i + keyword.length())))) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '^';
	}
}
