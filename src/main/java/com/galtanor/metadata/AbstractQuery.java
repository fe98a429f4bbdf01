/*
 * Holds common state for a query over a business view: id, labels, relation type, parameter
 * values, filter state, the owning view in par, and a DOM Document. Subclasses provide the query
 * type, id, expression, XML form, select fields and reachability test, and the string constants
 * name the XML elements and attributes they use. Labels default to empty strings and the relation
 * type to UNDEFINE until set.
 */
package com.galtanor.metadata;

import bof.util.JSONFields;

import com.galtanor.expression.Expression;
import com.galtanor.expression.ParamValue;
import com.galtanor.util.QueryRelationType;
import com.galtanor.util.QueryType;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@JSONFields(fields={"id","name","alias","desc","queryRelation","queryType"})
public abstract class AbstractQuery {
	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_ALIAS = "alias";
	public static final String ATTR_DESC = "desc";
	public static final String EL_FIELD = "field";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_DATA_FORMAT = "data-format";
	public static final String ATTR_AGGREGATE_METHOD = "aggregate-method";
	public static final String ATTR_DATA_TYPE = "data-type";
	public static final String ATTR_EXPRESSION_TEXT = "expr-text";
	public static final String EL_THE_SELECT = "the-select";
	public static final String EL_THE_FROM = "the-from";
	public static final String EL_THE_WHERE = "the-where";
	public static final String EL_THE_HAVING = "the-having";
	public static final String ATTR_QUERY_RELATION = "query-relation";
	public static final String ATTR_DISTINCT = "distinct";
	public static final String EL_RELATION_GRAPH = "relation-graph";
	public static final String EL_EXPRESSION = "expression";
	public static final String EL_QUERY = "query";
	// Stays UNDEFINE until setQueryRelation is called.
	protected QueryRelationType queryRelation = QueryRelationType.UNDEFINE;
	// No setter here; subclasses fill this map, which is keyed by parameter id.
	protected HashMap<String, ParamValue> parametersValue;
	protected HashMap<String, Boolean> filters;
	protected BusinessViewBO par;
	protected String id;
	// name, alias and desc start as "" rather than null.
	protected String name = "";

	protected String alias = "";

	protected String desc = "";
	protected Document doc;
	// Starts true, and no method here sets it false, so subclasses must reset it.
	protected boolean isSelectFieldsChanged = true;

	public QueryRelationType getQueryRelation() {
		return this.queryRelation;
	}

	public void setQueryRelation(QueryRelationType queryRelation) {
		this.queryRelation = queryRelation;
	}

	public abstract QueryType getQueryType();

	public abstract String getId();

	public abstract Expression getExpression();

	public abstract Element getXmlNode(Document paramDocument);

	public abstract Set<String> getParameterIDList();

	public void setFiltersState(HashMap<String, Boolean> filters) {
		// Keeps the caller's map itself, so later changes the caller makes to it are seen here.
		this.filters = filters;
	}

	public abstract List<AbstractFieldBO> getSelectFields();

	public boolean isSelectFieldsChanged() {
		return this.isSelectFieldsChanged;
	}

	public abstract boolean isReachable(String paramString);

	public String getAlias() {
		// Falls back to the name only after setAlias(null); the default "" alias is returned as
		// "".
		if (this.alias == null) {
			return getName();
		}
		return this.alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
