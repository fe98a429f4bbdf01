/*
 * Node for a function call; its text is the function name and its children are the parameters.
 */
package com.galtanor.expression.ast;

import com.galtanor.util.NodeType;

/**
 * 函数调用 ^F_函数名(参数,...)^：文本为函数名，子节点为各 FunctionParamNode.
 */
public class FunctionNode extends Node {

	@Override
	public NodeType getNodeType() {
		return NodeType.FUNCTION;
	}
}
