package com.galtanor.util;

/**
 * Place of a query among others; UNDEFINE: main query undecided.
 */
public enum QueryRelationType {
	MAIN,		// 主查询
	SUB,		// 子查询
	UNION,		// 多查询(union)
	UNDEFINE	// 主查询未确定
}
