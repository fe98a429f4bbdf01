/*
 * Node for an ignorable area; its children are the parsed contents between {[ and ]}.
 */
package com.galtanor.expression.ast;

import com.galtanor.util.NodeType;

/**
 * 可忽略区 {[...]}：其中参数没有值时整段换成恒真条件.
 */
public class ParamIgnoreAreaNode extends Node {

	@Override
	public NodeType getNodeType() {
		return NodeType.PARAM_IGNORE_AREA;
	}
}
