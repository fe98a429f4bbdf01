/*
 * Static string helpers: null-tolerant comparisons and lookups, literal replacement and splitting,
 * HTML escaping and charset re-encoding.
 */
package bof.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 字符串辅助方法。
 */
public class StringUtil {

	private StringUtil() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 两个字符串相等，都为 null 也算相等。
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 把 null 当作空串比较。
	 */
	public static boolean equalsIgnoreNull(String a, String b) {
		return nullToEmpty(a).equals(nullToEmpty(b));
	}

	/**
	 * 不区分大小写查找（列标签的大小写随数据库而定）。
	 */
	public static int indexOf(List<String> list, String s) {
		if (list == null) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			// A null item matches only a null s; other items compare ignoring case, so "NAME" is
			// found at the index of "name".
			if (list.get(i) == null ? s == null : list.get(i).equalsIgnoreCase(s)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isInArray(String s, String[] array) {
		if (array == null) {
			return false;
		}
		for (String item : array) {
			if (equals(item, s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 按字面替换全部出现的 from（不是正则）。
	 */
	public static String replace(String src, String from, String to) {
		// An empty from returns src unchanged, because String.replace with "" would insert to
		// between every character.
		if (src == null || isNullOrEmpty(from)) {
			return src;
		}
		// A null to removes each occurrence.
		return src.replace(from, nullToEmpty(to));
	}

	/**
	 * 转义 HTML 特殊字符。
	 */
	public static String replaceHTML(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder buff = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				buff.append("&amp;");
				break;
			case '<':
				buff.append("&lt;");
				break;
			case '>':
				buff.append("&gt;");
				break;
			case '"':
				buff.append("&quot;");
				break;
			case '\'':
				// The apostrophe uses a numeric reference because &apos; is not an HTML 4 entity.
				buff.append("&#39;");
				break;
			default:
				buff.append(c);
			}
		}
		return buff.toString();
	}

	/**
	 * 按分隔符（字面）拆分，保留空的部分：拆出的份数总是分隔符个数加一。
	 */
	public static List<String> split(String s, String delim) {
		List<String> parts = new ArrayList<String>();
		if (s == null) {
			return parts;
		}
		int start = 0;
		int index;
		// delim must be non-empty, because indexOf of "" would never move start forward. Examples:
		// "a,,b" split by "," gives "a", "", "b"; "" gives one empty part; null gives an empty
		// list.
		while ((index = s.indexOf(delim, start)) >= 0) {
			parts.add(s.substring(start, index));
			start = index + delim.length();
		}
		parts.add(s.substring(start));
		return parts;
	}

	/**
	 * 把按数据库字符集读出的字符串转换为本地字符串；字符集为空时原样返回。
	 */
	public static String changeCharsetFrom(String s, String dbCharset) {
		if (s == null || isNullOrEmpty(dbCharset)) {
			return s;
		}
		try {
			// Encodes with the database charset and decodes with the platform default,
			// reinterpreting the bytes. An unknown charset name returns s unchanged.
			return new String(s.getBytes(dbCharset));
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * 把本地字符串转换为按数据库字符集写入的字符串；字符集为空时原样返回。
	 */
	public static String changeCharsetTo(String s, String dbCharset) {
		if (s == null || isNullOrEmpty(dbCharset)) {
			return s;
		}
		try {
			// Does the reverse: bytes are taken in the platform default and read back as
			// dbCharset.
			return new String(s.getBytes(), dbCharset);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
