/*
 * Holds one cell's value in a separate slot for each kind of type. The typed setters keep type in
 * step with the slot they fill, so readers choose the getter by getType. The null flag and the
 * display text are set separately by the caller.
 */
package com.galtanor.querydata;

import bof.util.ValueType;

import java.io.Serializable;
import java.util.Date;

/**
 * 表格中的一个单元格：值类型、按类型存放的值与显示值。<br>
 * 按类型的 set 方法同时设置值类型；未设置过值的单元格类型为 UNKNOWN。
 */
public class CellData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays UNKNOWN until a typed setter or setType runs.
	 */
	private ValueType type = ValueType.UNKNOWN;

	private int intValue;

	private double doubleValue;

	private String stringValue;

	private Date dateValue;

	private String displayValue;

	private boolean isNull;

	public ValueType getType() {
		return type;
	}

	public void setType(ValueType type) {
		this.type = type;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
		this.type = ValueType.INTEGER;
	}

	public double getDoubleValue() {
		return doubleValue;
	}

	public void setDoubleValue(double doubleValue) {
		this.doubleValue = doubleValue;
		// Also keeps the truncated whole part, so 42.9 gives intValue 42 and -42.9 gives -42. The
		// type still becomes DOUBLE.
		this.intValue = (int) doubleValue; // 整数部分，如 count(*) 的 BIGINT 结果按 getIntValue 读取
		this.type = ValueType.DOUBLE;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
		this.type = ValueType.STRING;
	}

	public Date getDateValue() {
		return dateValue;
	}

	/**
	 * 设置日期类的值。
	 * @param type DATE、TIME 或 DATETIME
	 * @param dateValue 值（java.sql.Date/Time/Timestamp 或 null）
	 */
	public void setDateValue(ValueType type, Date dateValue) {
		// Unlike the other setters, this one takes the type from the caller, because one Date slot
		// serves DATE, TIME and DATETIME.
		this.type = type;
		this.dateValue = dateValue;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	/** 两个单元格的类型、空标记与各值都相同时相等（小计分组与去重计数按值比较）。 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CellData)) {
			return false;
		}
		CellData other = (CellData) obj;
		// Dates compare by milliseconds. The extra null check stops a null date from equalling a
		// date at epoch zero, since timeOf returns 0 for both.
		return type == other.type && isNull == other.isNull && intValue == other.intValue
				&& Double.compare(doubleValue, other.doubleValue) == 0
				&& (stringValue == null ? other.stringValue == null : stringValue.equals(other.stringValue))
				&& timeOf(dateValue) == timeOf(other.dateValue) && (dateValue == null) == (other.dateValue == null);
	}

	private static long timeOf(Date date) {
		return date == null ? 0 : date.getTime();
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals except isNull, so equal cells get equal hashes. The
		// date's milliseconds are cut to int.
		int h = type == null ? 0 : type.hashCode();
		h = 31 * h + intValue;
		long bits = Double.doubleToLongBits(doubleValue);
		h = 31 * h + (int) (bits ^ (bits >>> 32));
		h = 31 * h + (stringValue == null ? 0 : stringValue.hashCode());
		h = 31 * h + (int) timeOf(dateValue);
		return h;
	}
}
