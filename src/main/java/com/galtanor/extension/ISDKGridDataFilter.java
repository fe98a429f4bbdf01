package com.galtanor.extension;

/**
 * 用户想对某查询的column及row做处理，只需在公布的开发包extension.jar中 实现ISDKGridDataFilter
 * 这个接口即可， 该接口提供对查询的column，row过滤和对查询字段的过滤
 */
public interface ISDKGridDataFilter {

	/**
	 * 用户需要对某一Grid进行过滤
	 * 
	 * @param gridData
	 *            GridData包含了某一Grid的表头和所有数据
	 */
	public void doFilter(ISDKGridData gridData);

	/**
	 * 用户通过接口设置每页显示行的行数
	 */
	public int doFilterSetPageRows(int rows);

	/**
	 * 用户通过接口将所有行数更改
	 */
	public int doFilterGetAllRows(int allRows);

	/**
	 * 用户通过此接口对用户选中的字段进行过滤
	 */
	public boolean accept(String grid, String colNo, String col, String cellObjIn);
}
