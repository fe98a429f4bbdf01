/*
 * Node carrying a run of plain text or a single line-break character.
 */
package com.galtanor.expression.ast;

import com.galtanor.util.NodeType;

/**
 * 原样写入SQL的文本（换行单独成节点）.
 */
public class TextNode extends Node {

	@Override
	public NodeType getNodeType() {
		return NodeType.TEXT;
	}
}
