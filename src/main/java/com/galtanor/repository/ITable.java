/*
 * Common read view over table-like objects, exposing identity, labels and their fields.
 */
package com.galtanor.repository;

import java.util.List;

/**
 * 表：物理表、业务视图及其逻辑对象。
 */
public interface ITable {

	String getId();

	String getName();

	String getAlias();

	String getDesc();

	List<? extends IField> getFields();
}
