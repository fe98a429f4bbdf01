/*
 * Holds one expression-editor node as four strings (id, name, label and type) with getters and
 * setters. The class has no logic, and type is free text that is never checked against a set of
 * kinds.
 */
package com.galtanor.client.expression;

/**
 * 表达式编辑器中的一个节点（函数、括号、文本、参数、字段、表、子查询、用户属性等）。
 */
public class NodeData {

	private String id;

	private String name;

	private String label;

	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
