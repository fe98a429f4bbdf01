/*
 * Base for links between two tables, with the ends supplied by subclasses. It fixes equality and
 * builds the join condition. The condition is the link's own expression text when present,
 * otherwise an equality between the source and destination fields.
 */
package com.galtanor.metadata;

import bof.util.StringUtil;

import com.galtanor.expression.Expression;
import com.galtanor.expression.TextExpressionItem;
import com.galtanor.repository.ITableLink;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractLinkBO implements ITableLink {
	public abstract String getSrcTableID();

	public abstract String getDestTableID();

	public abstract AbstractFieldBO getSrcField();

	public abstract AbstractFieldBO getDestField();

	public abstract AbstractTable getSrcTable();

	public abstract AbstractTable getDestTable();

	@Override
	public boolean equals(Object o) {
		// Any ITableLink implementation can be equal. Only the link type and the two end fields
		// are compared; the expression text and table ids are not.
		if (!(o instanceof ITableLink))
			return false;
		ITableLink destLink = (ITableLink) o;
		if ((getLinkType().equals(destLink.getLinkType()))
				&& (getSrcField().equals(destLink.getSrcField()))
				&& (getDestField().equals(destLink.getDestField())))
			return true;
		return false;
	}

	public Expression getLinkConditionExp(){
		Expression rtn = new Expression("");
		// Example: with no expression text, source field A and destination field B produce the
		// items A, " = ", B.
		if (!StringUtil.isNullOrEmpty(getExpression())) {
			Expression tmpExp = new Expression(getExpression());
			rtn.addExpressionItem(tmpExp);
		} else {
			rtn.addExpressionItem(getSrcField());
			rtn.addExpressionItem(new TextExpressionItem(" = "));
			rtn.addExpressionItem(getDestField());
		}
		return rtn;
	}

	public abstract Element getXmlNode(Document paramDocument);
}
