package com.galtanor.util;

/**
 * Kind of SQL part; SQLUnknown covers anything outside the others.
 */
public enum SQLPartType {
	SQLSTR,		// 字符串
	SQLNUM,		// 数字
	SQLFIELD,	// 字段
	SQLTABLE,	// 表
	SQLQUERY,	// 业务视图
	SQLSUBQUERY,// 子查询
	SQLUSERPROP,// 用户属性
	SQLUnknown
}
