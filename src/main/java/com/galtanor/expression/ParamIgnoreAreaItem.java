/*
 * Wraps an Expression and turns one kind of failure in its SQL generation into a fixed fragment.
 */
package com.galtanor.expression;

import bof.BOFException;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.metadata.SQLPart;
import com.galtanor.util.SQLPartType;

/**
 * 可忽略区 {[...]}：其中有参数没有值时，整段写成恒真条件 " 1 = 1 ".
 */
public class ParamIgnoreAreaItem implements IExpressionItem {

	private Expression expression;

	public ParamIgnoreAreaItem(Expression expression) {
		this.expression = expression;
	}

	public Expression getExpression() {
		return expression;
	}

	public SQLPart getSQLPart() {
		try {
			return expression.getSQLPart();
		} catch (BOFException e) {
			// Only the missing-value code is absorbed; any other BOFException is rethrown, and
			// other exceptions are not caught.
			if (e.getErrorCode() == GaltaNorErrorCode.EXPR_PARAME_NULL_VALUE) {
				return new SQLPart(SQLPartType.SQLUnknown, " 1 = 1 ");
			}
			throw e;
		}
	}
}
