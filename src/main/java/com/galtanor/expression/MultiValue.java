/*
 * Keeps a multi-select value as trimmed items plus their value type, and leaves building the SQL
 * to SQLPartBuilder.
 */
package com.galtanor.expression;

import bof.util.ValueType;

import com.galtanor.metadata.SQLPart;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选参数值：逗号分隔的多个值，用于 in (...).
 */
public class MultiValue extends ParamValue {

	private List<String> values = new ArrayList<String>();

	private ValueType type;

	public MultiValue(String commaList, ValueType type) {
		this.type = type;
		// Splits on every comma, so "a, b ,c" gives a, b and c, and an empty string gives one
		// empty item.
		for (String tmp : commaList.split(",")) {
			values.add(tmp.trim());
		}
	}

	public List<String> getValues() {
		return values;
	}

	public ValueType getType() {
		return type;
	}

	@Override
	public SQLPart getSQLPart() {
		return SQLPartBuilder.getSQLPart(this);
	}
}
