/*
 * Value kinds for fields and parameters, each able to name its type for export.
 */
package bof.util;

/**
 * 字段与参数的值类型。ASCII 是长文本。
 */
public enum ValueType {
	STRING,
	INTEGER,
	DOUBLE,
	DATE,
	TIME,
	DATETIME,
	ASCII,
	BINARY,
	SET,
	UNKNOWN;

	/**
	 * 导出时写出的类型名：STRING 写作 VARCHAR，其余与常量名相同。
	 */
	public String getSQLType() {
		return this == STRING ? "VARCHAR" : name();
	}
}
