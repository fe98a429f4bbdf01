/*
 * Renders a double as a numeric SQL literal, in a form chosen by the value type.
 */
package com.galtanor.expression;

import bof.util.ValueType;

import com.galtanor.metadata.SQLPart;
import com.galtanor.util.SQLPartType;

import java.math.BigDecimal;

/**
 * 数值参数值；整数类型写成整数，其余写成不带指数的小数.
 */
public class NumValue extends ParamValue {

	private double number;

	private ValueType type;

	public NumValue(double number, ValueType type) {
		this.number = number;
		this.type = type;
	}

	public double getNumber() {
		return number;
	}

	@Override
	public SQLPart getSQLPart() {
		String sql;
		// The long cast drops the fraction toward zero, so 3.7 gives 3. Other types give 3.0 as 3
		// and 1.0E7 as 10000000.
		if (type == ValueType.INTEGER) {
			sql = String.valueOf((long) number);
		} else {
			sql = BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
		}
		return new SQLPart(SQLPartType.SQLNUM, sql);
	}
}
