/*
 * Node for a parameter reference; getParamId returns the node text.
 */
package com.galtanor.expression.ast;

import com.galtanor.util.NodeType;

/**
 * 参数引用 ^P_参数ID^，文本为参数ID.
 */
public class ParamNode extends Node {

	@Override
	public NodeType getNodeType() {
		return NodeType.PARAM;
	}

	public String getParamId() {
		return getText();
	}
}
