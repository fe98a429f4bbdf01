/*
 * Contract for tables that can be used in query expressions: a type, an id, and a row-permission
 * restriction given both as an SQL fragment and as an Expression.
 */
package com.galtanor.metadata;

import com.galtanor.expression.Expression;
import com.galtanor.expression.IExpressionItem;
import com.galtanor.repository.ITable;
import com.galtanor.util.TableType;

public abstract interface AbstractTable extends IExpressionItem, ITable {
	public abstract TableType getType();

	public abstract String getId();

	public abstract SQLPart getRowPermissionSQLPart();

	public abstract Expression getRowPermissionExp();
}
