/*
 * Copies a WarningBO's id, name, expression text and format into fields when the bean is
 * constructed. The bean has getters only, so later changes to the WarningBO do not show through.
 */
package com.galtanor.client.businessview;

import com.galtanor.metadata.WarningBO;

/**
 * 预警设置，交给客户端显示。
 */
public class WarningBean {

	private String id;

	private String name;

	private String expr;

	private String format;

	public WarningBean(WarningBO warning) {
		this.id = warning.getId();
		this.name = warning.getName();
		this.expr = warning.getExpressionText();
		this.format = warning.getFormat();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * 预警条件的表达式文本
	 */
	public String getExpr() {
		return expr;
	}

	/**
	 * 预警格式（JSON 文本）
	 */
	public String getFormat() {
		return format;
	}
}
