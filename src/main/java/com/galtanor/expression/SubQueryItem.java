/*
 * Finds the referenced query through the metadata runtime context on first use, caches it, and
 * brackets its SQL.
 */
package com.galtanor.expression;

import com.galtanor.metadata.AbstractQuery;
import com.galtanor.metadata.SQLPart;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.SQLPartType;

/**
 * 子查询引用 ^S_查询ID^：SQL为括号括起的该查询.
 */
public class SubQueryItem implements IExpressionItem {

	private String queryId;

	private AbstractQuery query;

	public SubQueryItem(String queryId) {
		this.queryId = queryId;
	}

	public String getQueryId() {
		return queryId;
	}

	/**
	 * 所引用的查询（首次用到时才查找，因所在业务视图可能尚在载入）.
	 */
	public AbstractQuery getQuery() {
		// A null search result is not cached, so the search repeats on the next call.
		if (query == null) {
			query = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchQuery(queryId);
		}
		return query;
	}

	public SQLPart getSQLPart() {
		SQLPart inner = getQuery().getExpression().getSQLPart();
		// Only the main SQL is bracketed; the inner prepare and cleanup statements are copied onto
		// the new part unchanged.
		SQLPart rtn = new SQLPart(SQLPartType.SQLSUBQUERY, "(" + inner.getSqlStr() + ")");
		rtn.setPrepareSqlStr(inner.getPrepareSqlStr());
		rtn.setCleanupSqlStr(inner.getCleanupSqlStr());
		return rtn;
	}
}
