package com.galtanor.expression;

import java.math.BigDecimal;

import bof.util.ValueType;

import com.galtanor.metadata.SQLPart;
import com.galtanor.util.SQLPartType;

/**
 * 把多选参数值写成SQL的值列表：数值校验后写入，其余加单引号（值内单引号成对），已是合法引号字面量的原样.
 */
public class SQLPartBuilder {

	public static SQLPart getSQLPart(MultiValue value) {
		boolean number = value.getType() == ValueType.INTEGER || value.getType() == ValueType.DOUBLE;
		StringBuilder buff = new StringBuilder();
		for (String tmp : value.getValues()) {
			if (buff.length() > 0) {
				buff.append(',');
			}
			if (number) {
				// BigDecimal throws on non-numeric text; " 1e3 " is written as 1000.
				buff.append(new BigDecimal(tmp.trim()).toPlainString());
			} else if (isQuotedLiteral(tmp)) {
				buff.append(tmp);
			} else {
				buff.append('\'').append(tmp.replace("'", "''")).append('\'');
			}
		}
		return new SQLPart(number ? SQLPartType.SQLNUM : SQLPartType.SQLSTR, buff.toString());
	}

	private static boolean isQuotedLiteral(String tmp) {
		// Inner quotes only as '' pairs: 'O''Brien' is kept, while 'O'Brien' is quoted again with
		// its quotes doubled.
		return tmp.length() >= 2 && tmp.startsWith("'") && tmp.endsWith("'")
				&& tmp.substring(1, tmp.length() - 1).replace("''", "").indexOf('\'') < 0;
	}
}
