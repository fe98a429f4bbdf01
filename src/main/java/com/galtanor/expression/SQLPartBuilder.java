package com.galtanor.expression;

import bof.util.ValueType;

import com.galtanor.metadata.SQLPart;
import com.galtanor.util.SQLPartType;

/**
 * 把多选参数值写成SQL的值列表：数值原样，其余加单引号（值内单引号成对），已带引号的原样.
 */
public class SQLPartBuilder {

	public static SQLPart getSQLPart(MultiValue value) {
		boolean number = value.getType() == ValueType.INTEGER || value.getType() == ValueType.DOUBLE;
		StringBuilder buff = new StringBuilder();
		for (String tmp : value.getValues()) {
			if (buff.length() > 0) {
				buff.append(',');
			}
			if (number || tmp.startsWith("'")) {
				buff.append(tmp);
			} else {
				buff.append('\'').append(tmp.replace("'", "''")).append('\'');
			}
		}
		return new SQLPart(number ? SQLPartType.SQLNUM : SQLPartType.SQLSTR, buff.toString());
	}
}
