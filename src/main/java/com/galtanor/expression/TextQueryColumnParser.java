/*
 * Finds the outermost select and its from with indexOutside, strips a leading distinct, all or top
 * n, cuts the list at top-level commas with split, and names each column with columnName.
 * indexOutside is the shared scanner, also used by ExpressionBuilder to find where a function
 * parameter ends.
 */
package com.galtanor.expression;

import java.util.ArrayList;
import java.util.List;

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
		int start = indexOutside(text, 0, "select");
		int keywordLength = 6;
		// The short form sel wins when it comes first. Inside "select" it is not found, because
		// the following 'e' fails the whole-word check.
		int sel = indexOutside(text, 0, "sel");
		if (start < 0 || (sel >= 0 && sel < start)) {
			start = sel;
			keywordLength = 3;
		}
		if (start < 0) {
			return null;
		}
		start += keywordLength;
		int end = indexOutside(text, start, "from");
		String selectPart = text.substring(start, end < 0 ? text.length() : end);
		// distinct or all is removed before top n, so "distinct top 5 a" becomes "a" but "top 5
		// distinct a" keeps distinct.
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
		// A trailing reference starts at the previous '^'; "^C_t.amount^" gives amount.
		if (column.charAt(i) == '^') {
			begin = column.lastIndexOf('^', i - 1);
			String ref = column.substring(begin);
			if (ref.startsWith("^C_")) {
				return ref.substring(ref.lastIndexOf('.') + 1, ref.length() - 1);
			}
			return ref;
		}
		// Walks back to whitespace, '.' or a bracket, so "t.name", "sum(x) as total" and "u.id
		// uid" give name, total and uid.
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
		int from = 0;
		// Text after the last comma is always added, so an empty list yields one empty piece,
		// which parseExpression skips.
		for (int i = indexOutside(text, 0, ","); i >= 0; i = indexOutside(text, from, ",")) {
			rtn.add(text.substring(from, i));
			from = i + 1;
		}
		rtn.add(text.substring(from));
		return rtn;
	}

	/**
	 * 从 from 起第一个在括号与引号之外的 word（不分大小写，以字母等开头或结尾的须是整词）的位置，没有时为 -1.
	 */
	public static int indexOutside(String text, int from, String word) {
		int depth = 0;
		boolean quoted = false;
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			// Matching runs before the quote and bracket update for the same character. The
			// whole-word test applies only on a side where word has a word character, so ","
			// matches anywhere but "from" is not found in "t.from".
			if (!quoted && depth == 0 && text.regionMatches(true, i, word, 0, word.length())
					&& (i == 0 || !isWordChar(text.charAt(i - 1)) || !isWordChar(word.charAt(0)))
					&& (i + word.length() == text.length() || !isWordChar(text.charAt(i + word.length()))
							|| !isWordChar(word.charAt(word.length() - 1)))) {
				return i;
			}
			// Only single quotes are tracked; a doubled '' flips twice and leaves the state as it
			// was.
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			}
		}
		return -1;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '^';
	}
}
