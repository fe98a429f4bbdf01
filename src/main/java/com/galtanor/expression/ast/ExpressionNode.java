/*
 * Root node that parseExpression returns; its children form the expression in order.
 */
package com.galtanor.expression.ast;

import com.galtanor.util.NodeType;

/**
 * 表达式：子节点依次组成表达式.
 */
public class ExpressionNode extends Node {

	@Override
	public NodeType getNodeType() {
		return NodeType.EXPRESSION;
	}
}
