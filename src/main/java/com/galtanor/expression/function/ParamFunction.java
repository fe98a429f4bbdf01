/*
 * Base for functions whose result is row data, returned as GridData.
 */
package com.galtanor.expression.function;

import com.galtanor.querydata.GridData;

/**
 * 带返回参数的function,返回列表类型。
 */
public abstract class ParamFunction {
	
	public abstract GridData getGridData();

}
