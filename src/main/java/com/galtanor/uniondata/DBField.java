/*
 * Plain column description used when building a merge target table: name, alias, value type and
 * length, with no logic.
 */
package com.galtanor.uniondata;

import bof.util.ValueType;

/**
 * 数据合并目标表的一列。
 */
public class DBField {

	private String name;

	private String alias;

	private ValueType dataType;

	/** 长度，-1 表示不指定 */
	private int length;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public ValueType getDataType() {
		return dataType;
	}

	public void setDataType(ValueType dataType) {
		this.dataType = dataType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		// A new instance has length 0, not -1, until this is called.
		this.length = length;
	}
}
