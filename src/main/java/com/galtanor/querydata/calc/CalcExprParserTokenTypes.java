package com.galtanor.querydata.calc;

/**
 * 运算表达式的词语类型.
 */
public interface CalcExprParserTokenTypes {

  /** 词语结束标记. */
  int EOF = 1;

  /** NULL_TREE_LOOKAHEAD. */
  int NULL_TREE_LOOKAHEAD = 3;

  /** 加号标记. */
  int PLUS = 4;

  /** 减号标记. */
  int MINUS = 5;

  /** 乘号标记. */
  int MUL = 6;

  /** 除号标记. */
  int DIV = 7;

  /** 浮点数. */
  int DOUBLE = 8;

  /** 字符串标记. */
  int STRING = 9;

  /** 左括号. */
  int LPAREN = 10;

  /** 右括号. */
  int RPAREN = 11;

  /** 函数开始标记. */
  int FUNC = 12;

  /** 逗号标记. */
  int COMMA = 13;

  /** 回车标记. */
  int NEWLINE = 14;

  /** 空白标记. */
  int SPACE = 15;

  /** 转义字符标记. */
  int ESC = 16;
}
