package com.galtanor.util;

/**
 * 参数备选值、默认值、根节点或转换规则的取值方式
 */
public enum ParamExprType {
	/** SQL 语句 */
	SQL,
	/** 常量列表 */
	CONSTLIST,
	/** 函数（com.galtanor.expression.function 中的类） */
	FUNC
}
