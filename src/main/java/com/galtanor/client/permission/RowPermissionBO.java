/*
 * Carries one table's row permission between the repository record and its callers: an id, the
 * table, a filter expression, the apply range as XML text and as a parsed object, a priority, and
 * an enabled flag stored as an int. The XML text is the source for the parsed range, which is
 * rebuilt from it both on construction and on each read.
 */
package com.galtanor.client.permission;

import com.galtanor.repository.BasicTable;
import com.galtanor.repository.RowPermission;

/**
 * <p>
 * <b>描述数据行权限</b>
 * </p>
 * 
 */
public class RowPermissionBO {

	private String id;

	private BasicTable table;

	private String expression;

	private String applyRangeDefine;

	private RowPermissionApplyRange applyRange;
	
	private int priority;

	private int isApplicable;

	/**
	 * 默认构造方法
	 */
	public RowPermissionBO() {
	}

	/**
	 * 带参数的构造方法
	 * 
	 * @param rp
	 *            {@link RowPermission}
	 */
	public RowPermissionBO(RowPermission rp) {
		this.id = rp.getId();
		this.table = rp.getTable();
		this.expression = rp.getExpression();
		this.applyRangeDefine = rp.getApplyRangeDefine();
		// Parsed at once; a null or empty definition gives an empty range.
		this.applyRange = new RowPermissionApplyRange(applyRangeDefine);
		this.priority = rp.getPriority();
		this.isApplicable = rp.getIsApplicable();
	}

	/**
	 * 获取行权限ID
	 * 
	 * @return
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * 设置行权限ID
	 * 
	 * @param id
	 *            行权限ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 获取数据表
	 * 
	 * @return
	 */
	public BasicTable getTable() {
		return table;
	}

	/**
	 * 设置数据表
	 * 
	 * @param table
	 *            数据表
	 */
	public void setTable(BasicTable table) {
		this.table = table;
	}

	/**
	 * 获取行权限表达式
	 * 
	 * @return
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * 设置行权限表达式
	 * 
	 * @param expression
	 *            行权限表达式
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * 获取行权限应用范围定义(XML)
	 * 
	 * @return
	 */
	public String getApplyRangeDefine() {
		return applyRangeDefine;
	}

	/**
	 * 设置行权限应用范围定义(XML)
	 * 
	 * @param applyRangeDefine
	 */
	public void setApplyRangeDefine(String applyRangeDefine) {
		this.applyRangeDefine = applyRangeDefine;
	}

	/**
	 * 根据应用范围定义重新生成并获取行权限应用范围
	 * 
	 * @return
	 */
	public RowPermissionApplyRange getApplyRange() {
		// Rebuilds from applyRangeDefine on every call, so a value given to setApplyRange is
		// replaced on the next read and each call returns a new object; to change the range, set
		// the XML definition.
		this.applyRange = new RowPermissionApplyRange(this.applyRangeDefine);
		return applyRange;
	}

	/**
	 * 设置行权限应用范围
	 * 
	 * @param applyRange
	 */
	public void setApplyRange(RowPermissionApplyRange applyRange) {
		this.applyRange = applyRange;
	}

	/**
	 * 获取行权限应用优先级
	 * 
	 * @return
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * 设置行权限应用优先级
	 * 
	 * @param priority
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * 是否启用行权限
	 * 
	 * @return
	 */
	public boolean isApplicable() {
		// Only the value 1 counts as enabled; 0 and every other number count as disabled.
		if (isApplicable == 1)
			return true;
		return false;
	}

	/**
	 * 设置是否启用行权限
	 * 
	 * @param isApplicable
	 */
	public void setIsApplicable(int isApplicable) {
		this.isApplicable = isApplicable;
	}
}
