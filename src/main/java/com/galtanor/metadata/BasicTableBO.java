/*
 * Wraps a repository table record so it can be used as a SQL table source. The record is either
 * loaded by id through the DAO factory or passed in, and most getters delegate to it. getSQLPart
 * renders the table as "schema.name alias". The two row-permission methods query the permission
 * DAO on every call and turn the stored expression into SQL text or an Expression object.
 */
package com.galtanor.metadata;

import com.galtanor.expression.Expression;
import com.galtanor.repository.BasicField;
import com.galtanor.repository.BasicTable;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.RowPermission;
import com.galtanor.util.SQLPartType;
import com.galtanor.util.SessionUUIDGenerator;
import com.galtanor.util.TableType;

import java.util.List;

public class BasicTableBO implements AbstractTable {
	private static final long serialVersionUID = 8370691720234612855L;
	private BasicTable table;

	@Override
	public String toString() {
		// Gives the same text getSQLPart builds, so printing the object shows its FROM-clause
		// form.
		return this.getSQLPart().getSqlStr();
	}

	public BasicTableBO(String ID) {
		this.table = (BasicTable) GaltaNorDAOFactory.getBasicTableDAO().load(ID);
	}

	public BasicTableBO(BasicTable table) {
		this.table = table;
	}

	public String getId() {
		return this.table.getId();
	}

	public TableType getType() {
		return TableType.BASIC_TABLE;
	}

	public String getSchema() {
		return this.table.getSchema();
	}

	public String getName() {
		return this.table.getName();
	}

	public String getAlias() {
		return this.table.getAlias();
	}

	public String getDesc() {
		return this.table.getDesc();
	}

	public List<BasicField> getFields() {
		return table.getFields();
	}

	public SQLPart getSQLPart() {
		BasicTable table = this.table;
		String schema = table.getSchema();
		String tableName = table.getName();
		// For ids starting with "TABREF", everything up to and including the first '.' is dropped:
		// "sales.orders" becomes "orders". A name with no '.' stays whole, because indexOf gives
		// -1 and substring(0) keeps it.
		if (table.getId().startsWith("TABREF"))
			tableName = tableName.substring(tableName.indexOf('.') + 1);

		StringBuffer sqlStr = new StringBuffer("");
		// The schema and dot are added only when the schema is non-null and non-empty; otherwise
		// the bare table name is used.
		if (schema != null && !"".equals(schema))
			sqlStr = sqlStr.append(schema).append(".");
		// A space and the alias from buildTableTempID, keyed by this table's id, follow the name.
		// Schema "dw" and name "orders" give "dw.orders " plus that alias.
		sqlStr = sqlStr.append(tableName).append(" ").append(SessionUUIDGenerator.buildTableTempID(this.getId()));
		SQLPart rtn = new SQLPart(SQLPartType.SQLTABLE, sqlStr.toString());
		return rtn;
	}

	/**
	 * Returns null when no permission is stored or its expression renders to empty SQL; otherwise
	 * the text is wrapped as an SQLSTR part.
	 */
	public SQLPart getRowPermissionSQLPart() {
		RowPermission rowPermission = GaltaNorDAOFactory.getRowPermissionDAO().getByTableId(this.getId());
		String rowPermissionSql = null;
		if (rowPermission != null) {
			Expression rowPermissionExp = new Expression(rowPermission.getExpression());
			rowPermissionSql = rowPermissionExp.getSQLPart().getSqlStr();
		}
		SQLPart rtn = null;
		if (rowPermissionSql != null && !"".equals(rowPermissionSql))
			rtn = new SQLPart(SQLPartType.SQLSTR, rowPermissionSql);
		return rtn;
	}

	public Expression getRowPermissionExp() {
		RowPermission rowPermission = GaltaNorDAOFactory.getRowPermissionDAO().getByTableId(this.getId());
		Expression rtn = null;
		if (rowPermission != null)
			rtn = new Expression(rowPermission.getExpression());
		return rtn;
	}

}
