/*
 * Pretty-prints SQL in two passes: tokenize cuts the text into tokens and records whether
 * whitespace preceded each, and format writes them back. format breaks lines through newLine at
 * each keyword that keywordAt recognises and at top-level AND, OR and list commas. A stack marks
 * which open brackets start subqueries, and only tokens outside ordinary brackets break lines.
 * Each subquery adds an indent level and saves the enclosing clause until its ')' restores it.
 */
package com.galtanor.format.sql;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * SQL 文本的简单排版：子句（SELECT、FROM、WHERE、GROUP BY、HAVING、ORDER BY、UNION）各起一行，
 * 连接（JOIN）、选择列表的逗号和条件中的 AND/OR 换行缩进，子查询按层缩进。
 * 字符串、引号标识符和 ^...^ 引用原样保留；其余空白合为一个空格；识别出的关键字转为大写。
 */
public class SqlText {

	private static final String INDENT = "    ";

	private static final String[] CLAUSES = { "SELECT", "FROM", "WHERE", "GROUP BY", "HAVING", "ORDER BY",
			"UNION", "UNION ALL" };

	private static final String[] JOIN_PREFIXES = { "LEFT", "RIGHT", "FULL", "INNER", "CROSS", "OUTER" };

	private final String sql;

	public SqlText(String sql) {
		this.sql = sql;
	}

	/**
	 * 排版后的 SQL
	 */
	public String format() {
		if (sql == null) {
			return null;
		}
		List<String> tokens = new ArrayList<String>();
		List<Boolean> spaced = new ArrayList<Boolean>();
		tokenize(tokens, spaced);

		StringBuilder out = new StringBuilder();
		// One entry per open bracket, true for a subquery; atTop holds outside brackets or
		// directly inside a subquery.
		LinkedList<Boolean> parens = new LinkedList<Boolean>(); // true: 子查询的括号
		LinkedList<String> outerClauses = new LinkedList<String>();
		String clause = "";
		int level = 0;
		// Set by BETWEEN so the next top-level AND stays on the line as part of the range.
		boolean between = false;
		boolean lineStart = true;
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i);
			String upper = token.toUpperCase();
			boolean atTop = parens.isEmpty() || parens.peek().booleanValue();
			String keyword = atTop ? keywordAt(tokens, i) : null;
			if (keyword != null) {
				i += keyword.split(" ").length - 1;
				boolean join = keyword.endsWith("JOIN");
				newLine(out, join ? level + 1 : level);
				out.append(keyword);
				clause = join ? "JOIN" : keyword;
				lineStart = false;
				continue;
			}
			if (atTop && ("AND".equals(upper) || "OR".equals(upper))) {
				if (between && "AND".equals(upper)) {
					between = false;
				} else {
					// Conditions after ON indent two levels, others one. "select a from t where
					// x=1 and y=2" ends with WHERE x=1, then a new line with four spaces and AND
					// y=2.
					newLine(out, "JOIN".equals(clause) ? level + 2 : level + 1);
					lineStart = true;
					token = upper;
				}
			} else if (atTop && "BETWEEN".equals(upper)) {
				between = true;
			} else if (atTop && "ON".equals(upper) && "JOIN".equals(clause)) {
				token = upper;
			}
			// A subquery's ')' goes on its own line at the outer level; other ')' only pop the
			// stack.
			if (")".equals(token) && !parens.isEmpty() && parens.peek().booleanValue()) {
				parens.pop();
				clause = outerClauses.pop();
				level--;
				newLine(out, level);
				lineStart = true;
			} else if (")".equals(token) && !parens.isEmpty()) {
				parens.pop();
			}
			// Keeps the original spacing between tokens, so "count(*)" stays tight while "a , b"
			// keeps its space before the comma.
			if (!lineStart && spaced.get(i).booleanValue()) {
				out.append(' ');
			}
			out.append(token);
			lineStart = false;
			if ("(".equals(token)) {
				boolean subQuery = i + 1 < tokens.size() && "SELECT".equalsIgnoreCase(tokens.get(i + 1));
				parens.push(Boolean.valueOf(subQuery));
				if (subQuery) {
					outerClauses.push(clause);
					level++;
				}
			} else if (",".equals(token) && atTop
					&& ("SELECT".equals(clause) || "GROUP BY".equals(clause) || "ORDER BY".equals(clause))) {
				// Each list comma starts an indented line, so "select a, b from t" gives SELECT a,
				// then four spaces and b, then FROM t.
				newLine(out, level + 1);
				lineStart = true;
			}
		}
		return out.toString().trim();
	}

	/**
	 * 第 i 个单词起的子句或连接关键字（大写、单词间一个空格），不是时为 null
	 */
	private static String keywordAt(List<String> tokens, int i) {
		String word = tokens.get(i).toUpperCase();
		String next = i + 1 < tokens.size() ? tokens.get(i + 1).toUpperCase() : "";
		if (("GROUP".equals(word) || "ORDER".equals(word)) && "BY".equals(next)) {
			return word + " BY";
		}
		if ("UNION".equals(word) && "ALL".equals(next)) {
			return "UNION ALL";
		}
		for (String clause : CLAUSES) {
			if (clause.equals(word)) {
				return word;
			}
		}
		if ("JOIN".equals(word)) {
			return word;
		}
		// Collects words while each one is a join prefix. A prefix not followed by JOIN returns
		// null, so "left(x)" stays ordinary text.
		StringBuilder join = new StringBuilder();
		for (int j = i; j < tokens.size(); j++) {
			String w = tokens.get(j).toUpperCase();
			if (join.length() > 0) {
				join.append(' ');
			}
			join.append(w);
			if ("JOIN".equals(w)) {
				return j > i ? join.toString() : null;
			}
			if (!isJoinPrefix(w)) {
				return null;
			}
		}
		return null;
	}

	private static boolean isJoinPrefix(String word) {
		for (String prefix : JOIN_PREFIXES) {
			if (prefix.equals(word)) {
				return true;
			}
		}
		return false;
	}

	private static void newLine(StringBuilder out, int level) {
		int end = out.length();
		while (end > 0 && out.charAt(end - 1) == ' ') {
			end--;
		}
		out.setLength(end);
		if (end > 0) {
			out.append('\n');
		}
		for (int i = 0; i < level; i++) {
			out.append(INDENT);
		}
	}

	/**
	 * 切分为单词、括号、逗号、字符串、引号标识符和 ^...^ 引用，并记下每个单词前是否有空白
	 */
	private void tokenize(List<String> tokens, List<Boolean> spaced) {
		int i = 0;
		boolean space = false;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			int end;
			if (Character.isWhitespace(c)) {
				space = true;
				i++;
				continue;
			} else if (c == '(' || c == ')' || c == ',') {
				end = i + 1;
			} else if (c == '\'' || c == '"' || c == '^') {
				// A quoted token runs to the matching quote, skipping doubled '' in single-quoted
				// text, so 'it''s' stays one token; an unclosed quote takes the rest of the text.
				end = sql.indexOf(c, i + 1);
				while (c == '\'' && end > 0 && end + 1 < sql.length() && sql.charAt(end + 1) == '\'') {
					end = sql.indexOf(c, end + 2);
				}
				end = end < 0 ? sql.length() : end + 1;
			} else {
				end = i;
				// Plain words end at whitespace, a bracket, a comma, a quote or a caret, so x=1
				// stays one word.
				while (end < sql.length() && !Character.isWhitespace(sql.charAt(end))
						&& "(),'\"^".indexOf(sql.charAt(end)) < 0) {
					end++;
				}
			}
			tokens.add(sql.substring(i, end));
			spaced.add(Boolean.valueOf(space));
			space = false;
			i = end;
		}
	}
}
