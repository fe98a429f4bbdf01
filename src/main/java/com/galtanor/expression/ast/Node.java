/*
 * Base tree node with text, an ordered child list and a next-sibling link that addChild keeps in
 * step. Children can therefore be walked by index or along the sibling chain.
 */
package com.galtanor.expression.ast;

import com.galtanor.util.NodeType;

import java.util.ArrayList;
import java.util.List;

/**
 * 表达式语法树的节点：文本、子节点（依次由 getFirstChild / getNextSibling 遍历）.
 */
public abstract class Node {

	/**
	 * Starts empty rather than null.
	 */
	private String text = "";

	private List<Node> children = new ArrayList<Node>();

	private Node nextSibling;

	public abstract NodeType getNodeType();

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void addChild(Node child) {
		// The new child gets its sibling link only when another child is added after it.
		if (!children.isEmpty()) {
			children.get(children.size() - 1).nextSibling = child;
		}
		children.add(child);
	}

	public Node getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	public Node getNextSibling() {
		return nextSibling;
	}

	public int getNumberOfChildren() {
		return children.size();
	}

	public Node getChild(int index) {
		return children.get(index);
	}
}
