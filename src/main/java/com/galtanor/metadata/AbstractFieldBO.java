/*
 * Base for field objects that appear in generated SQL. Subclasses supply the stored field through
 * getField, along with the id, tables, parameters and the raw SQL fragment. This class layers
 * per-use overrides (alias, description, data format and aggregate method) on top of that
 * fragment. Overrides fall back to the stored field while they are null, and they are written to
 * and read from a "field" XML element. The aggregate method wraps the fragment in the select list,
 * either as plain SQL text or as an Expression that holds this field as an item. Equality and
 * hashing use the id alone, so two objects for the same stored field compare equal even when their
 * overrides differ.
 */
package com.galtanor.metadata;

import bof.util.JSONFields;

import com.galtanor.expression.Expression;
import com.galtanor.expression.IExpressionItem;
import com.galtanor.expression.ParamValue;
import com.galtanor.expression.TextExpressionItem;
import com.galtanor.repository.IField;
import com.galtanor.util.AggregateMethod;
import com.galtanor.util.FieldType;
import com.galtanor.util.SQLPartType;
import com.galtanor.util.SessionUUIDGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@JSONFields(fields={"id","name","alias","desc","dataFormat","dataType","fieldType","aggregateMethod"})
public abstract class AbstractFieldBO implements IExpressionItem, IField {

	// NULL means no aggregation, so by default the select output is the bare fragment plus its
	// alias.
	protected AggregateMethod aggregateMethod = AggregateMethod.NULL;
	protected String alias;
	protected String desc;
	protected String dataFormat;
	protected String name;

	public static final String ATTR_NAME = "name";
	public static final String EL_FIELD = "field";
	public static final String ATTR_ID = "id";
	public static final String ATTR_ALIAS = "alias";
	public static final String ATTR_DESC = "desc";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_DATA_FORMAT = "data-format";
	public static final String ATTR_AGGREGATE_METHOD = "aggregate-method";
	public static final String ATTR_DATA_TYPE = "data-type";
	public static final String ATTR_EXPRESSION_TEXT = "expr-text";

	@Override
	public String toString() {
		// Returns the raw fragment, without the aggregate wrapper or the "as" alias.
		return getSQLPart().getSqlStr();
	}

	protected abstract IField getField();

	@Override
	public boolean equals(Object o) {
		// Only the ids are compared; alias, format and aggregate overrides play no part.
		if ((o != null) && (o instanceof AbstractFieldBO)
				&& (((AbstractFieldBO) o).getId().equals(getId())))
			return true;
		else
			return false;

	}

	@Override
	public int hashCode() {
		String id = getId();
		// Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
		return (id == null) ? 0 : id.hashCode();
	}

	public AggregateMethod getAggregateMethod() {
		return this.aggregateMethod;
	}

	public void setAggregateMethod(AggregateMethod aggregateMethod) {
		this.aggregateMethod = aggregateMethod;
	}

	public abstract String getId();

	public String getAlias() {
		// Falls back only when the override is null; an empty-string override is returned as is
		// here.
		if (this.alias == null) {
			return getField().getAlias();
		}
		return this.alias;
	}

	public String getDesc() {
		if (this.desc == null) {
			return getField().getDesc();
		}
		return this.desc;
	}

	public String getDataFormat() {
		if (this.dataFormat == null) {
			return getField().getDataFormat();
		}
		return this.dataFormat;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	protected String getTempID() {
		// The temp id is derived from the field id and serves as the column alias in select
		// output.
		return SessionUUIDGenerator.buildFieldTempID(getId());
	}

	protected Element getBasicXmlNode(Document doc) {
		Element rtn = doc.createElement("field");
		rtn.setAttribute("id", getId());
		rtn.setAttribute("type", getFieldType().toString());
		// Writes the override fields, not the getters, so values inherited from the stored field
		// are not copied into the XML.
		rtn.setAttribute("alias", this.alias);
		rtn.setAttribute("desc", this.desc);
		rtn.setAttribute("data-format", this.dataFormat);
		rtn.setAttribute("aggregate-method", this.aggregateMethod.toString());
		return rtn;
	}

	protected void loadBasicInfoFromXml(Element node) {
		this.name = node.getAttribute("name");
		// An absent attribute becomes null, so the matching getter falls back to the stored field.
		this.alias = node.hasAttribute("alias") ? node.getAttribute("alias") : null;
		this.desc = node.hasAttribute("desc") ? node.getAttribute("desc") : null;
		this.dataFormat = node.hasAttribute("data-format") ? node.getAttribute("data-format") : null;
		// The attribute must spell an AggregateMethod constant exactly. When it is absent,
		// getAttribute gives "" and valueOf throws IllegalArgumentException.
		this.aggregateMethod = AggregateMethod.valueOf(node
				.getAttribute("aggregate-method"));
	}

	public SQLPart getSelectSqlPart() {
		String sqlStr = getSQLPart().getSqlStr();
		// Example with fragment "T.AMT" and temp id X: DISTINCT_COUNT gives "COUNT(DISTINCT T.AMT)
		// as X", and any other non-NULL method uses its toString as the function name, as in
		// "<method>(T.AMT) as X".
		if (!AggregateMethod.NULL.equals(this.aggregateMethod)) {
			if (this.aggregateMethod.equals(AggregateMethod.DISTINCT_COUNT))
				sqlStr = "COUNT(DISTINCT " + sqlStr + ")";
			else
				sqlStr = this.aggregateMethod.toString() + "(" + sqlStr + ")";
		}
		// The alias is appended in every case, including when there is no aggregation.
		sqlStr = sqlStr + " as " + getTempID();

		SQLPart rtn = new SQLPart(SQLPartType.SQLFIELD, sqlStr);

		return rtn;
	}

	public Expression getSelectPartExpression() {
		// Uses the computed temp id and includes the alias.
		return getSelectPartExpression(null, true);
	}

	public Expression getSelectPartExpression(String tempId, boolean includeAs) {
		// Items are appended in order, and together they form the output: optional opening text,
		// this field, optional ")", then an optional alias.
		Expression rtn = new Expression("");
		if (!AggregateMethod.NULL.equals(this.aggregateMethod))
			if (this.aggregateMethod.equals(AggregateMethod.DISTINCT_COUNT)) {
				rtn.addExpressionItem(new TextExpressionItem("COUNT(DISTINCT "));
				// Adds this field as an expression item rather than its SQL text.
				rtn.addExpressionItem(this);
				rtn.addExpressionItem(new TextExpressionItem(")"));
			} else {
				rtn.addExpressionItem(new TextExpressionItem(this.aggregateMethod
						.toString() +"("));
				rtn.addExpressionItem(this);
				rtn.addExpressionItem(new TextExpressionItem(")"));
			}
		else {
			rtn.addExpressionItem(this);
		}
	    if (includeAs){
	    	// A non-null tempId replaces the default alias; passing includeAs false leaves out the
	    	// " as ..." item entirely.
	    	rtn.addExpressionItem(new TextExpressionItem(" as "+
	                    ((tempId == null) ? getTempID() : tempId)));
	    }
		return rtn;
	}

	public abstract Set<String> getParameterIDs();

	public abstract void setParametersValue(
			HashMap<String, ParamValue> parametersValue);

	public abstract Set<AbstractFieldBO> getRelatedFields();

	public abstract Set<String> getTableIDs();

	public String getFirstTableID() {
		Set<String> tabs = getTableIDs();
		// Returns whichever id the set's iterator yields first, which for a HashSet of several ids
		// has no defined order. An empty set gives null.
		Iterator it = tabs.iterator();
		while (it.hasNext()) {
			return (String) it.next();
		}
		return null;
	}

	public abstract AbstractTable getTable();

	public abstract Element getXmlNode(Document paramDocument);

	public abstract FieldType getFieldType();
}
