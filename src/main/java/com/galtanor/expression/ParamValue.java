/*
 * Base of the parameter value kinds, each rendering itself as a single SQL fragment.
 */
package com.galtanor.expression;

import com.galtanor.metadata.SQLPart;

/**
 * 参数的值，按其类型写成SQL.
 */
public abstract class ParamValue {

	public abstract SQLPart getSQLPart();
}
