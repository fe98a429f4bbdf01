/*
 * Node for a user property reference; getPropName returns the name between ^A_ and the closing ^.
 */
package com.galtanor.expression.ast;

import com.galtanor.util.NodeType;

/**
 * 用户属性引用 ^A_属性名^，文本为属性名.
 */
public class UserPropNode extends Node {

	@Override
	public NodeType getNodeType() {
		return NodeType.USER_PROP;
	}

	public String getPropName() {
		return getText();
	}
}
