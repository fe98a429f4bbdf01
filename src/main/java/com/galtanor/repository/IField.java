/*
 * Common read view over the different kinds of field, giving identity, labels, the data format's
 * name and the value type.
 */
package com.galtanor.repository;

import bof.util.ValueType;

/**
 * 字段：物理表字段、计算字段、业务属性、存储过程结果字段、业务视图输出字段及字段逻辑对象。
 */
public interface IField {

	String getId();

	String getName();

	String getAlias();

	String getDesc();

	/**
	 * 数据格式的名称
	 */
	String getDataFormat();

	ValueType getDataType();
}
