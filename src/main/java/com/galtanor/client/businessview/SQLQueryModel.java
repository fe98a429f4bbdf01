/*
 * Groups the three lists of expression nodes for the select list, the where part and the having
 * part of a query into one object that only stores and returns them.
 */
package com.galtanor.client.businessview;

import com.galtanor.client.expression.NodeData;

import java.util.List;

public class SQLQueryModel {

	//查询字段列表
	private List<NodeData> selectExpression;
	
	//参数设置
	private List<NodeData> whereExpression;
	
	//行内过滤表达式
	private List<NodeData> havingExpression;

	/**
	 * The lists are kept by reference, not copied, so later changes the caller makes to them show
	 * through the getters, and null arguments stay null.
	 */
	public SQLQueryModel(List<NodeData> selectExpression,
			List<NodeData> whereExpression, List<NodeData> havingExpression) {
		super();
		this.selectExpression = selectExpression;
		this.whereExpression = whereExpression;
		this.havingExpression = havingExpression;
	}

	public List<NodeData> getHavingExpression() {
		return havingExpression;
	}

	public void setHavingExpression(List<NodeData> havingExpression) {
		this.havingExpression = havingExpression;
	}

	public List<NodeData> getSelectExpression() {
		return selectExpression;
	}

	public void setSelectExpression(List<NodeData> selectExpression) {
		this.selectExpression = selectExpression;
	}

	public List<NodeData> getWhereExpression() {
		return whereExpression;
	}

	public void setWhereExpression(List<NodeData> whereExpression) {
		this.whereExpression = whereExpression;
	}
}
