/*
 * Holds one database table, view or procedure as read from metadata: catalog, schema, name, kind
 * and comment text. The constructors copy the comment into both desc and alias, and the setters
 * can later change the two apart. getAlias falls back to the name when the alias is null or empty.
 * getTableType derives a JDBCTableType from the plain kind when none was set explicitly.
 */
package com.galtanor.basicdata;

import bof.oltp.IJDBCTable;
import bof.util.StringUtil;

/**
 * 数据库中的一张表、视图或存储过程（宏），由数据库元数据读出，尚未加入目录树。
 */
public class JDBCTable implements IJDBCTable {

	/** 表、视图或存储过程 */
	public enum Type {
		TABLE, VIEW, PROC
	}

	private String catalog;

	private String schema;

	private String name;

	private String desc;

	private String alias;

	private Type type;

	private JDBCTableType tableType;

	public JDBCTable() {
	}

	/**
	 * @param alias 数据库中的注释，作为别名和描述
	 */
	public JDBCTable(String schema, String name, Type type, String alias) {
		// The catalog is left null; only the five-argument constructor sets it.
		this(null, schema, name, type, alias);
	}

	public JDBCTable(String catalog, String schema, String name, Type type, String alias) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.desc = alias;
		this.alias = alias;
	}

	public JDBCTable(String schema, String name, Type type, JDBCTableType tableType, String alias) {
		// Reuses the five-argument constructor with a null catalog, then adds the explicit table
		// type.
		this(null, schema, name, type, alias);
		this.tableType = tableType;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 别名，没有时为名称
	 */
	public String getAlias() {
		return StringUtil.isNullOrEmpty(alias) ? name : alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * 表类型，没有指定时按 getType() 取得（TABLE、VIEW、PROC）
	 */
	public JDBCTableType getTableType() {
		if (tableType == null && type != null) {
			// Maps the kind by constant name, so Type.VIEW becomes JDBCTableType.valueOf("VIEW").
			// Enum.valueOf throws IllegalArgumentException if JDBCTableType has no constant of
			// that name. Nothing is cached, so setTableType(null) returns the getter to this
			// derived value.
			return JDBCTableType.valueOf(type.name());
		}
		// Null only when neither an explicit table type nor a kind is set.
		return tableType;
	}

	public void setTableType(JDBCTableType tableType) {
		this.tableType = tableType;
	}
}
