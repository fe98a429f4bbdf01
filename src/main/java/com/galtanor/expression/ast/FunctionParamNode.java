/*
 * Node for one function argument; an empty argument has no children.
 */
package com.galtanor.expression.ast;

import com.galtanor.util.NodeType;

/**
 * 函数的一个参数：子节点组成该参数的表达式.
 */
public class FunctionParamNode extends Node {

	@Override
	public NodeType getNodeType() {
		return NodeType.FUNCTION_PARAM;
	}
}
