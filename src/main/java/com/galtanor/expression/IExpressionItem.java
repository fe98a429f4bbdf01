/*
 * Common contract for expression parts, each of which returns its own SQL fragment.
 */
package com.galtanor.expression;

import com.galtanor.metadata.SQLPart;

/**
 * 表达式的组成项：文本、字段、表、参数、函数、子查询、子表达式等，各自给出自己的SQL.
 */
public interface IExpressionItem {

	SQLPart getSQLPart();
}
