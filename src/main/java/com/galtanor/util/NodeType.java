package com.galtanor.util;

/**
 * 查询表达式节点类型
 * 每一个组成表达式的部分都可以成为一个节点.
 * 
 */
public enum NodeType
{
  /** 表达式 */
  EXPRESSION,
  /** 常量字符串 */
  TEXT,
  /** 命名参数 */
  PARAM,
  /** 表字段 */
  COLUMN,
  /** 函数调用 */
  FUNCTION,
  /** 函数参数 */
  FUNCTION_PARAM,
  /** Table */
  TABLE,
  /** 产品内嵌用户自定义属性 */
  USER_PROP,
  /** 子查询 */
  SUBQUERY,

  /**
   * Inserting constants before this one changes the ordinal() of later constants.
   */
  PARAM_IGNORE_AREA
}
