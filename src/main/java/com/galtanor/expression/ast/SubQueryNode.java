/*
 * Node for a subquery reference; getSubQueryId returns the id between ^S_ and the closing ^.
 */
package com.galtanor.expression.ast;

import com.galtanor.util.NodeType;

/**
 * 子查询引用 ^S_查询ID^，文本为查询ID.
 */
public class SubQueryNode extends Node {

	@Override
	public NodeType getNodeType() {
		return NodeType.SUBQUERY;
	}

	public String getSubQueryId() {
		return getText();
	}
}
