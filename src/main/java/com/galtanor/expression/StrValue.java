/*
 * Holds a string and returns it unchanged as a string-typed fragment; nothing here quotes or
 * escapes it.
 */
package com.galtanor.expression;

import com.galtanor.metadata.SQLPart;
import com.galtanor.util.SQLPartType;

/**
 * 字符串参数值；值原样写入SQL（调用方已按需加引号）.
 */
public class StrValue extends ParamValue {

	private String value;

	public StrValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public SQLPart getSQLPart() {
		return new SQLPart(SQLPartType.SQLSTR, value);
	}
}
