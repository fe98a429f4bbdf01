/*
 * Node for a table reference; getTableId returns the id between ^T_ and the closing ^.
 */
package com.galtanor.expression.ast;

import com.galtanor.util.NodeType;

/**
 * 表或业务视图引用 ^T_表ID^，文本为表ID.
 */
public class TableNode extends Node {

	@Override
	public NodeType getNodeType() {
		return NodeType.TABLE;
	}

	public String getTableId() {
		return getText();
	}
}
