/*
 * Joins a sequence of SQLPart pieces into one SQL string and reports a single type for them. A
 * type set explicitly takes precedence over the one derived from the pieces.
 */
package com.galtanor.metadata;

import com.galtanor.util.SQLPartType;

import java.util.ArrayList;
import java.util.List;

/**
 * 依次相连的若干段SQL；未指定类型时，各段（空白段不计）类型相同则取该类型，否则为 SQLUnknown.
 */
public class SQLPartList {

	private List<SQLPart> parts = new ArrayList<SQLPart>();

	private SQLPartType type;

	public void add(SQLPart part) {
		parts.add(part);
	}

	public void setType(SQLPartType type) {
		this.type = type;
	}

	public SQLPartType getType() {
		if (type != null) {
			return type;
		}
		SQLPartType rtn = null;
		for (SQLPart part : parts) {
			// Blank parts do not vote. Example: types A, blank, A give A; A then B gives
			// SQLUnknown; only blank parts also give SQLUnknown.
			if (part.getSqlStr() == null || part.getSqlStr().trim().length() == 0) {
				continue;
			}
			if (rtn == null) {
				rtn = part.getType();
			} else if (rtn != part.getType()) {
				return SQLPartType.SQLUnknown;
			}
		}
		return rtn == null ? SQLPartType.SQLUnknown : rtn;
	}

	public String getSqlStr() {
		StringBuilder buff = new StringBuilder();
		for (SQLPart part : parts) {
			// Null text is skipped and parts are joined with no separator, so each part must carry
			// its own spacing.
			if (part.getSqlStr() != null) {
				buff.append(part.getSqlStr());
			}
		}
		return buff.toString();
	}
}
