/*
 * Tree node for a field reference; getColumnId returns the node text set by the parser.
 */
package com.galtanor.expression.ast;

import com.galtanor.util.NodeType;

/**
 * 字段引用 ^C_字段ID^，文本为字段ID.
 */
public class ColumnNode extends Node {

	@Override
	public NodeType getNodeType() {
		return NodeType.COLUMN;
	}

	public String getColumnId() {
		return getText();
	}
}
