/*
 * Normalises a date, time or date-time parameter value and renders it as SQL. The constructor
 * strips one pair of surrounding quotes from the text. It parses the text with the first accepted
 * pattern that consumes all of it, then reformats the result to the canonical pattern for the
 * value type. getSQLPart wraps that canonical text in the literal syntax of the target database
 * type.
 */
package com.galtanor.expression;

import bof.BOFException;
import bof.util.DBType;
import bof.util.ValueType;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.metadata.SQLPart;
import com.galtanor.util.SQLPartType;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期、时间、日期时间参数值：值规整为 yyyy-MM-dd / HH:mm:ss / yyyy-MM-dd HH:mm:ss，按数据库写成日期常量.
 */
public class DateValue extends ParamValue {

	/**
	 * Patterns are tried in this order. Text with hours and minutes but no seconds fails the first
	 * pattern and then matches "yyyy-MM-dd HH:mm".
	 */
	private static final String[] INPUT_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"HH:mm:ss", "HH:mm" };

	private String value;

	private ValueType type;

	private DBType dbType;

	public DateValue(String value, ValueType type, DBType dbType) {
		this.type = type;
		this.dbType = dbType;
		// value must not be null; trimming happens before the quote check, so spaces outside the
		// quotes do not block stripping.
		String tmp = value.trim();
		// The length test keeps a lone "'" from reaching substring(1, 0), which would throw
		// StringIndexOutOfBoundsException.
		if (tmp.startsWith("'") && tmp.endsWith("'") && tmp.length() > 1) {
			tmp = tmp.substring(1, tmp.length() - 1).trim();
		}
		// Reformatting fills in missing parts. Date-only text given for a date-time value gains a
		// 00:00:00 time, and "HH:mm" text for a TIME value gains ":00" seconds.
		this.value = new SimpleDateFormat(getFormat()).format(parse(tmp));
	}

	/**
	 * 规整后的值.
	 */
	public String getValue() {
		return value;
	}

	@Override
	public SQLPart getSQLPart() {
		String sql;
		switch (dbType) {
		case ORACLE:
		case ORACLE_OCI:
			// In Oracle masks mm is the month, mi the minutes and hh24 the 24-hour clock, matching
			// the Java pattern chosen in getFormat.
			String format = type == ValueType.DATE ? "yyyy-mm-dd"
					: (type == ValueType.TIME ? "hh24:mi:ss" : "yyyy-mm-dd hh24:mi:ss");
			sql = "to_date('" + value + "','" + format + "')";
			break;
		case ACCESS:
			// Access takes date literals between # marks.
			sql = "#" + value + "#";
			break;
		case TERADATA:
		case TERADATA_V12:
			String tdType = type == ValueType.DATE ? "date format 'YYYY-MM-DD'"
					: (type == ValueType.TIME ? "time format 'HH:MI:SS'" : "timestamp format 'YYYY-MM-DDBHH:MI:SS'");
			sql = "cast('" + value + "' as " + tdType + ")";
			break;
		case HSQL:
			// HSQL gets a typed literal such as DATE '...', TIME '...' or TIMESTAMP '...'.
			sql = (type == ValueType.DATE ? "DATE" : (type == ValueType.TIME ? "TIME" : "TIMESTAMP")) + " '" + value
					+ "'";
			break;
		default:
			// Any other database gets the canonical text as a plain quoted string.
			sql = "'" + value + "'";
		}
		// Every branch produces a part of type SQLSTR.
		return new SQLPart(SQLPartType.SQLSTR, sql);
	}

	private String getFormat() {
		// DATE and TIME have their own patterns; any other type uses the full date-time pattern.
		switch (type) {
		case DATE:
			return "yyyy-MM-dd";
		case TIME:
			return "HH:mm:ss";
		default:
			return "yyyy-MM-dd HH:mm:ss";
		}
	}

	private Date parse(String tmp) {
		for (String format : INPUT_FORMATS) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date rtn = sdf.parse(tmp, pos);
			// The whole text must be consumed. A pattern that matches only a prefix, or text with
			// trailing characters, moves on to the next pattern.
			if (rtn != null && pos.getIndex() == tmp.length()) {
				return rtn;
			}
		}
		// Reached when no pattern matches; the detail holds the value type and the stripped text.
		throw new BOFException(GaltaNorErrorCode.PARAM_VALUE_ERROR).setDetail(type + ":" + tmp);
	}
}
