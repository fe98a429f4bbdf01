/*
 * Supplies the current user's id, read from the state module on each call, as a quoted SQL string.
 */
package com.galtanor.expression.function;

import bof.oltp.GaltaNorModule;

import com.galtanor.metadata.SQLPart;
import com.galtanor.util.SQLPartType;

/**
 * 当前用户ID。无参数；SQL中为字符串常量，如 'ADMIN'
 */
public class CurrentUserID extends Function {

	public void execute() {
		result.setType(SQLPartType.SQLSTR);
		// Single quotes in the id are doubled, so a'b becomes 'a''b'.
		result.add(new SQLPart(SQLPartType.SQLSTR, "'" + getMDXValue().replace("'", "''") + "'"));
	}

	public boolean checkParams() {
		return params.length == 0;
	}

	public String getMDXValue() {
		return GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId();
	}
}
