/*
 * Keeps an ordered list of expression items, built from syntax-tree nodes or appended directly,
 * and turns them into SQL, text and dependency sets. addNodes maps each child node kind to an
 * item: text, a field or table looked up in the current MetaDataRuntimeContext, a parameter proxy,
 * function, subquery, user property or ignore area. Other kinds become a nested Expression.
 * getSQLPart joins the items' SQL and sends items before and after outputSql into prepare and
 * cleanup statements. The other queries walk the same list, descending through innerExpression.
 */
package com.galtanor.expression;

import com.galtanor.expression.ast.FunctionNode;
import com.galtanor.expression.ast.Node;
import com.galtanor.expression.ast.ParamNode;
import com.galtanor.expression.ast.SubQueryNode;
import com.galtanor.expression.ast.UserPropNode;
import com.galtanor.expression.function.Function;
import com.galtanor.expression.function.GetUserProperty;
import com.galtanor.metadata.AbstractFieldBO;
import com.galtanor.metadata.AbstractTable;
import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.metadata.SQLPart;
import com.galtanor.metadata.SQLPartList;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.SQLPartType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表达式：由文本解析（见 {@link ExpressionBuilder}）或逐项拼成的一串表达式项；其SQL为各项SQL依次相连.
 * 设了输出语句位置（setOutputSql）的是多语句表达式：之前的项为预处理语句，之后的为清理语句.
 */
public class Expression implements IExpressionItem {

	/** 本线程最近一次收集参数时，各参数是否只出现在可忽略区 {[...]} 中. */
	public static ThreadLocal<Map<String, Boolean>> ignorableParamMap = new ThreadLocal<Map<String, Boolean>>() {
		// Each thread starts with its own empty map. This class only adds entries and never clears
		// them, so entries from earlier calls on the same thread remain.
		@Override
		protected Map<String, Boolean> initialValue() {
			// Keyed by parameter id; true means every occurrence seen so far was inside an ignore
			// area.
			return new HashMap<String, Boolean>();
		}
	};

	/**
	 * List order is SQL order, and outputSql is an index into this list.
	 */
	private List<IExpressionItem> items = new ArrayList<IExpressionItem>();

	/** 解析得来的原文；项有增减后不再使用. */
	private String text;

	/**
	 * Item count right after parsing; getExpressionText reuses text only while items.size() still
	 * equals it.
	 */
	private int parsedItemCount;

	/**
	 * -1 means a single statement; an index of 0 or more marks the item whose SQL is the output
	 * statement.
	 */
	private int outputSql = -1;

	/** 表达式所代表的业务视图（业务视图的表表达式）. */
	private String refViewID;

	public Expression(String text) {
		// Null or empty text gives no items and text "", so getExpressionText returns "" until
		// items are added.
		if (text == null || text.length() == 0) {
			this.text = "";
			return;
		}
		addNodes(ExpressionBuilder.parseExpression(text));
		this.text = text;
		// Recorded after text so the two agree from the start.
		this.parsedItemCount = items.size();
	}

	/**
	 * 由语法树节点（ExpressionNode、FunctionParamNode 等）的子节点组成表达式.
	 */
	public Expression(Node node) {
		// text stays null here, so getExpressionText always rebuilds from the items.
		addNodes(node);
	}

	public void addExpressionItem(IExpressionItem item) {
		items.add(item);
	}

	public void addAllExpressionItems(List<IExpressionItem> newItems) {
		items.addAll(newItems);
	}

	public List<IExpressionItem> getExpressionItems() {
		// Returns the backing list itself, so changes made through it alter this expression.
		return items;
	}

	public boolean isMutilSql() {
		return outputSql >= 0;
	}

	public int getOutputSql() {
		return outputSql;
	}

	public void setOutputSql(int outputSql) {
		this.outputSql = outputSql;
	}

	public void setRefViewID(String refViewID) {
		this.refViewID = refViewID;
	}

	/**
	 * 表达式的文本形式（引用写成 ^C_...^ 等）.
	 */
	public String getExpressionText() {
		// Returns the original text only if it exists and no items have been added since parsing.
		if (text != null && items.size() == parsedItemCount) {
			return text;
		}
		StringBuilder buff = new StringBuilder();
		for (IExpressionItem item : items) {
			// Each item is written back in its reference syntax; see itemText.
			buff.append(itemText(item));
		}
		return buff.toString();
	}

	public SQLPart getSQLPart() {
		StringBuilder sql = new StringBuilder();
		StringBuilder prepare = new StringBuilder();
		StringBuilder cleanup = new StringBuilder();
		SQLPartList list = new SQLPartList();
		for (int i = 0; i < items.size(); i++) {
			IExpressionItem item = items.get(i);
			SQLPart part = item.getSQLPart();
			// An item with no SQL part adds nothing to any of the three buffers.
			if (part == null) {
				continue;
			}
			// Prepare SQL of every item goes to the prepare buffer whatever its position, and
			// cleanup SQL goes to cleanup after it.
			appendStatements(prepare, part.getPrepareSqlStr());
			// With items A, B, C and outputSql 1, A's SQL becomes a prepare statement, B's the
			// returned SQL and C's a cleanup statement. Only the output item, or every item in
			// single-statement mode, is added to list.
			if (isMutilSql() && i < outputSql) {
				appendStatements(prepare, part.getSqlStr());
			} else if (isMutilSql() && i > outputSql) {
				appendStatements(cleanup, part.getSqlStr());
			} else {
				sql.append(part.getSqlStr());
				list.add(part);
			}
			appendStatements(cleanup, part.getCleanupSqlStr());
		}
		// The type of the result comes from list, so it reflects only the parts that form the
		// output statement.
		SQLPart rtn = new SQLPart(list.getType(), sql.toString());
		rtn.setPrepareSqlStr(prepare.toString());
		rtn.setCleanupSqlStr(cleanup.toString());
		return rtn;
	}

	/**
	 * 各项的SQL依次列出（函数用以检查参数类型）.
	 */
	public SQLPartList getSQLPartList() {
		// Unlike getSQLPart, keeps every non-null part, with no prepare or cleanup split.
		SQLPartList rtn = new SQLPartList();
		for (IExpressionItem item : items) {
			SQLPart part = item.getSQLPart();
			if (part != null) {
				rtn.add(part);
			}
		}
		return rtn;
	}

	/**
	 * 预览用的SQL：没有值的参数写成其引用文本，不出错.
	 */
	public String getPreviewText() {
		// Saves the previous preview flag so that nested calls keep the outer setting.
		Boolean old = InnerParamProxy.preview.get();
		InnerParamProxy.preview.set(Boolean.TRUE);
		try {
			return getSQLPart().getSqlStr();
		} finally {
			// Restored in finally, even if SQL generation throws.
			InnerParamProxy.preview.set(old);
		}
	}

	/**
	 * 给表达式中（含子表达式、函数、字段、引用的业务视图、子查询中）的参数赋值，键为参数ID.
	 */
	public void setParametersValue(Map<String, ParamValue> parametersValue) {
		// A null map leaves every parameter unchanged.
		if (parametersValue == null) {
			return;
		}
		for (IExpressionItem item : items) {
			if (item instanceof InnerParamProxy) {
				InnerParamProxy proxy = (InnerParamProxy) item;
				// containsKey is used, so an id mapped to null sets a null value, while an absent
				// id keeps the current value.
				if (parametersValue.containsKey(proxy.getParamId())) {
					proxy.setParamValue(parametersValue.get(proxy.getParamId()));
				}
			} else if (item instanceof Expression) {
				((Expression) item).setParametersValue(parametersValue);
			} else if (item instanceof ParamIgnoreAreaItem) {
				((ParamIgnoreAreaItem) item).getExpression().setParametersValue(parametersValue);
			} else if (item instanceof Function) {
				((Function) item).setParametersValue(parametersValue);
			} else if (item instanceof AbstractFieldBO) {
				((AbstractFieldBO) item).setParametersValue(parametersValue instanceof HashMap
						? (HashMap<String, ParamValue>) parametersValue
						: new HashMap<String, ParamValue>(parametersValue));
			} else if (item instanceof BusinessViewBO) {
				((BusinessViewBO) item).setParametersValue(parametersValue);
			} else if (item instanceof SubQueryItem) {
				((SubQueryItem) item).getQuery().getExpression().setParametersValue(parametersValue);
			}
		}
	}

	public Set<String> getParameterIDs() {
		// Same ids without order; it also refreshes ignorableParamMap through
		// getParameterIDsByList.
		return new HashSet<String>(getParameterIDsByList());
	}

	/**
	 * 表达式中的参数ID，按出现先后、不重复；同时记入 ignorableParamMap.
	 */
	public Collection<String> getParameterIDsByList() {
		// LinkedHashSet drops repeats while keeping first-occurrence order.
		Set<String> rtn = new LinkedHashSet<String>();
		// The top level counts as outside any ignore area.
		collectParameterIDs(rtn, false);
		return new ArrayList<String>(rtn);
	}

	/**
	 * 表达式（含子表达式、计算字段）所涉及的基本字段.
	 */
	public Set<AbstractFieldBO> getRelatedFields() {
		Set<AbstractFieldBO> rtn = new HashSet<AbstractFieldBO>();
		for (IExpressionItem item : items) {
			if (item instanceof AbstractFieldBO) {
				rtn.addAll(((AbstractFieldBO) item).getRelatedFields());
			} else {
				// Covers nested expressions, ignore areas and function arguments; other item kinds
				// contribute nothing.
				Expression inner = innerExpression(item);
				if (inner != null) {
					rtn.addAll(inner.getRelatedFields());
				}
			}
		}
		return rtn;
	}

	/**
	 * 表达式所涉及的表（字段所在的表和直接引用的表）的ID.
	 */
	public Set<String> getRelatedTableIDs() {
		Set<String> rtn = new HashSet<String>();
		for (IExpressionItem item : items) {
			if (item instanceof AbstractFieldBO) {
				rtn.addAll(((AbstractFieldBO) item).getTableIDs());
			} else if (item instanceof AbstractTable) {
				rtn.add(((AbstractTable) item).getId());
			} else {
				// Parameters, subqueries and user properties add no table ids.
				Expression inner = innerExpression(item);
				if (inner != null) {
					rtn.addAll(inner.getRelatedTableIDs());
				}
			}
		}
		return rtn;
	}

	@Override
	public String toString() {
		// Runs the full SQL generation, so printing evaluates every item, user properties
		// included.
		return getSQLPart().getSqlStr();
	}

	private void collectParameterIDs(Set<String> rtn, boolean ignorable) {
		for (IExpressionItem item : items) {
			if (item instanceof InnerParamProxy) {
				// The current ignorable flag is passed on unchanged.
				addParameterID(rtn, ((InnerParamProxy) item).getParamId(), ignorable);
			} else if (item instanceof ParamIgnoreAreaItem) {
				((ParamIgnoreAreaItem) item).getExpression().collectParameterIDs(rtn, true);
			} else if (item instanceof AbstractFieldBO) {
				// Fields report their own parameter ids, recorded with the current flag.
				for (String id : ((AbstractFieldBO) item).getParameterIDs()) {
					addParameterID(rtn, id, ignorable);
				}
			} else if (item instanceof BusinessViewBO) {
				for (String id : ((BusinessViewBO) item).getParameterIDList()) {
					addParameterID(rtn, id, ignorable);
				}
			} else if (item instanceof SubQueryItem) {
				((SubQueryItem) item).getQuery().getExpression().collectParameterIDs(rtn, ignorable);
			} else {
				// Nested expressions and function arguments inherit the current flag. Only an
				// ignore area switches it to true, and it stays true for every deeper level.
				Expression inner = innerExpression(item);
				if (inner != null) {
					inner.collectParameterIDs(rtn, ignorable);
				}
			}
		}
	}

	private static void addParameterID(Set<String> rtn, String id, boolean ignorable) {
		// The set keeps one entry per id, while the map below tracks whether every occurrence was
		// ignorable.
		rtn.add(id);
		Map<String, Boolean> map = ignorableParamMap.get();
		Boolean old = map.get(id);
		// The first occurrence is stored as is and later ones are AND-ed in. An id seen first
		// inside {[...]} (true) and later outside (false) ends false and stays false.
		map.put(id, old == null ? ignorable : (old.booleanValue() && ignorable));
	}

	// the expression nested in an item: a sub expression, an ignore area or the arguments of a function
	private static Expression innerExpression(IExpressionItem item) {
		if (item instanceof Expression) {
			return (Expression) item;
		} else if (item instanceof ParamIgnoreAreaItem) {
			return ((ParamIgnoreAreaItem) item).getExpression();
		} else if (item instanceof Function) {
			// Starts from an empty expression and holds one nested Expression per argument node.
			Expression rtn = new Expression("");
			FunctionNode node = ((Function) item).getFunctionNode();
			for (int i = 0; i < node.getNumberOfChildren(); i++) {
				// Arguments are rebuilt from their nodes on each call, so field and table lookups
				// in addNodes run again.
				rtn.addExpressionItem(new Expression(node.getChild(i)));
			}
			return rtn;
		}
		// Fields, tables, parameters, subqueries and user properties have no inner expression;
		// callers handle them separately or skip them.
		return null;
	}

	private static String itemText(IExpressionItem item) {
		if (item instanceof Expression) {
			return ((Expression) item).getExpressionText();
		} else if (item instanceof TextExpressionItem) {
			return ((TextExpressionItem) item).getText();
		} else if (item instanceof AbstractFieldBO) {
			return "^C_" + ((AbstractFieldBO) item).getId() + "^";
		} else if (item instanceof AbstractTable) {
			return "^T_" + ((AbstractTable) item).getId() + "^";
		} else if (item instanceof InnerParamProxy) {
			return "^P_" + ((InnerParamProxy) item).getParamId() + "^";
		} else if (item instanceof ParamIgnoreAreaItem) {
			return "{[" + ((ParamIgnoreAreaItem) item).getExpression().getExpressionText() + "]}";
		} else if (item instanceof SubQueryItem) {
			return "^S_" + ((SubQueryItem) item).getQueryId() + "^";
		} else if (item instanceof UserPropItem) {
			return "^A_" + ((UserPropItem) item).propName + "^";
		} else if (item instanceof Function) {
			FunctionNode node = ((Function) item).getFunctionNode();
			// Written as ^F_name(arg1,arg2)^ with arguments separated by commas, each rebuilt from
			// its node.
			StringBuilder buff = new StringBuilder("^F_").append(node.getText()).append('(');
			for (int i = 0; i < node.getNumberOfChildren(); i++) {
				if (i > 0) {
					buff.append(',');
				}
				buff.append(new Expression(node.getChild(i)).getExpressionText());
			}
			return buff.append(")^").toString();
		}
		// Item kinds not listed give an empty string and vanish from the rebuilt text.
		return "";
	}

	private void addNodes(Node parent) {
		// Visits the children in order through first child and next sibling, so item order follows
		// the tree.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			switch (node.getNodeType()) {
			case TEXT:
				items.add(new TextExpressionItem(node.getText()));
				break;
			case COLUMN:
				// Fields and tables are resolved against the runtime context current at
				// construction, so that context must be ready before building.
				items.add(MetaDataRuntimeContext.getMetaDataRuntimeContext().searchAbstractFieldBO(node.getText()));
				break;
			case TABLE:
				items.add(MetaDataRuntimeContext.getMetaDataRuntimeContext().searchInnerTable(node.getText()));
				break;
			case PARAM:
				items.add(new InnerParamProxy(((ParamNode) node).getParamId()));
				break;
			case FUNCTION:
				items.add(Function.buildFrom((FunctionNode) node));
				break;
			case SUBQUERY:
				items.add(new SubQueryItem(((SubQueryNode) node).getSubQueryId()));
				break;
			case USER_PROP:
				items.add(new UserPropItem(((UserPropNode) node).getPropName()));
				break;
			case PARAM_IGNORE_AREA:
				// An ignore area's children become their own Expression inside the wrapper item.
				items.add(new ParamIgnoreAreaItem(new Expression(node)));
				break;
			default:
				// Any other node kind becomes a nested Expression of its children.
				items.add(new Expression(node));
			}
		}
	}

	// appends SQL statements, separated by ";"
	private static void appendStatements(StringBuilder buff, String sql) {
		// Null or blank SQL is ignored, so empty parts add no stray separators.
		if (sql == null || sql.trim().length() == 0) {
			return;
		}
		// Inserts ";\n" only between statements, and only when the buffer does not already end
		// with ";". So "a" then "b" gives "a;\nb", while "a;" then "b" gives "a;b".
		if (buff.length() > 0 && !buff.toString().trim().endsWith(";")) {
			buff.append(";\n");
		}
		buff.append(sql);
	}

	/**
	 * 用户属性引用 ^A_属性名^：SQL为当前用户该属性的值.
	 */
	private static class UserPropItem implements IExpressionItem {

		/**
		 * Property name taken from the ^A_..^ reference.
		 */
		private String propName;

		UserPropItem(String propName) {
			this.propName = propName;
		}

		public SQLPart getSQLPart() {
			// Runs GetUserProperty on every getSQLPart call, so the value is looked up when SQL is
			// generated, not when the text is parsed.
			GetUserProperty func = new GetUserProperty();
			func.setPropName(propName);
			func.execute();
			// Only the function's SQL string is kept, wrapped as type SQLUSERPROP.
			return new SQLPart(SQLPartType.SQLUSERPROP, func.getResult().getSqlStr());
		}
	}
}
