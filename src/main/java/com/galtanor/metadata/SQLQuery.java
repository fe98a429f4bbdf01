/*
 * Models a visual query and turns it into an Expression made of select fields, a from clause
 * joined along the table-relation graph, where conditions plus row permissions, group by and
 * having. The where and having texts are kept together with their parsed Expressions. The select,
 * where and having fields together decide which tables the graph must connect. getExpression asks
 * getGraph for spanning trees, and getFromExpression writes each tree as a chain of joins. The
 * tables listed there then supply row-permission conditions. The constructor reads this state from
 * an XML element and getXmlNode writes it back.
 */
package com.galtanor.metadata;

import bof.util.StringUtil;
import bof.util.UUIDGenerator;

import com.galtanor.client.permission.RowPermissionService;
import com.galtanor.expression.Expression;
import com.galtanor.expression.TextExpressionItem;
import com.galtanor.graph.Link;
import com.galtanor.graph.MiniSpanTree;
import com.galtanor.repository.ITableLink;
import com.galtanor.repository.TableLink;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.AggregateMethod;
import com.galtanor.util.FieldType;
import com.galtanor.util.ITableLinks;
import com.galtanor.util.QueryRelationType;
import com.galtanor.util.QueryType;
import com.galtanor.util.TableLinkType;
import com.galtanor.util.TakePartInGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 可视化查询：所选字段、按表关系图连接起来的表、where、group by、having.
 * 字段所在的表由表关系的最短路线连起来（TableLinksGraphBO），每个连通部分按其最小生成树写成一串 join.
 */
public class SQLQuery extends AbstractQuery {

	/**
	 * Case-insensitive match for an aggregate name followed by "(", used when a field's group
	 * membership is AUTO.
	 */
	private static final Pattern AGGREGATE_FUNCTION = Pattern.compile("(?i)\\b(sum|count|avg|min|max)\\s*\\(");

	private List<AbstractFieldBO> theSelect = new ArrayList<AbstractFieldBO>();

	private String wherePartExpressionText = "";

	private Expression wherePart = new Expression("");

	private String havingPartExpressionText = "";

	private Expression havingPart = new Expression("");

	private boolean distinct = false;

	private BusinessViewTableLinksBO linksBO;

	public SQLQuery(BusinessViewBO par) {
		this.par = par;
	}

	/**
	 * A DOM attribute that is absent reads as "", so the query relation attribute must hold a
	 * QueryRelationType name or valueOf throws. distinct is set only by the exact text "true".
	 */
	public SQLQuery(Element queryNode, BusinessViewBO par) {
		this.par = par;
		this.id = queryNode.getAttribute(ATTR_ID);
		this.name = queryNode.getAttribute(ATTR_NAME);
		this.alias = queryNode.getAttribute(ATTR_ALIAS);
		this.desc = queryNode.getAttribute(ATTR_DESC);
		this.distinct = "true".equals(queryNode.getAttribute(ATTR_DISTINCT));
		this.queryRelation = QueryRelationType.valueOf(queryNode.getAttribute(ATTR_QUERY_RELATION));

		this.linksBO = new BusinessViewTableLinksBO(childElement(queryNode, EL_RELATION_GRAPH), this);

		Element selectNode = childElement(queryNode, EL_THE_SELECT);
		if (selectNode != null) {
			// getElementsByTagName searches every descendant, not only direct children.
			NodeList fieldNodes = selectNode.getElementsByTagName(EL_FIELD);
			for (int i = 0; i < fieldNodes.getLength(); i++) {
				theSelect.add(loadField((Element) fieldNodes.item(i)));
			}
		}
		setWherePartExpressionText(expressionText(childElement(queryNode, EL_THE_WHERE)));
		setHavingPartExpressionText(expressionText(childElement(queryNode, EL_THE_HAVING)));
	}

	@Override
	public QueryType getQueryType() {
		return QueryType.SQL;
	}

	@Override
	public String getId() {
		// The generated ID is stored, so repeated calls return the same value.
		if (id == null || "".equals(id.trim())) {
			this.id = "SQLQuery." + (par == null ? "null" : par.getId()) + "." + UUIDGenerator.generate();
		}
		return id;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	@Override
	public List<AbstractFieldBO> getSelectFields() {
		// Reading the fields clears the change flag, so callers that check the flag must do so
		// before calling this.
		this.isSelectFieldsChanged = false;
		return theSelect;
	}

	public AbstractFieldBO getSelectField(String fieldId) {
		for (AbstractFieldBO field : theSelect) {
			if (field.getId().equals(fieldId)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * 按ID找到字段加入所选字段；已选时返回原字段，找不到时返回 null.
	 */
	public AbstractFieldBO createSelectField(String fieldId) {
		AbstractFieldBO rtn = getSelectField(fieldId);
		if (rtn != null) {
			return rtn;
		}
		rtn = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchAbstractFieldBO(fieldId);
		if (rtn != null) {
			addSelectField(rtn);
		}
		return rtn;
	}

	public void addSelectField(AbstractFieldBO field) {
		theSelect.add(field);
		this.isSelectFieldsChanged = true;
	}

	public void removeSelectField(String fieldId) {
		// When the field is not selected, remove(null) changes nothing, but the change flag is
		// still set.
		theSelect.remove(getSelectField(fieldId));
		this.isSelectFieldsChanged = true;
	}

	public void removeAllSelectField() {
		theSelect.clear();
		this.isSelectFieldsChanged = true;
	}

	public void setSelectFieldInfo(String fieldId, String alias, AggregateMethod aggregateMethod, String format) {
		AbstractFieldBO field = getSelectField(fieldId);
		if (field != null) {
			field.setAlias(alias);
			field.setAggregateMethod(aggregateMethod);
			field.setDataFormat(format);
			this.isSelectFieldsChanged = true;
		}
	}

	public String getWherePartExpressionText() {
		return wherePartExpressionText;
	}

	public void setWherePartExpressionText(String text) {
		this.wherePartExpressionText = text == null ? "" : text;
		// The Expression is rebuilt with the text, so the two never diverge; null is stored as "".
		this.wherePart = new Expression(this.wherePartExpressionText);
	}

	public String getHavingPartExpressionText() {
		return havingPartExpressionText;
	}

	public void setHavingPartExpressionText(String text) {
		this.havingPartExpressionText = text == null ? "" : text;
		this.havingPart = new Expression(this.havingPartExpressionText);
	}

	/**
	 * 本查询的表连接（新建的查询首次用到时才建，那时业务视图已有数据源）.
	 */
	public ITableLinks getLinksBO() {
		// Created lazily; each method below calls this before using linksBO.
		if (linksBO == null) {
			linksBO = new BusinessViewTableLinksBO(this);
		}
		return linksBO;
	}

	/**
	 * 按所选字段和 where/having 中的字段重算相关的表.
	 *
	 * @return [新加入的表ID列表, 不再相关的表ID列表]
	 */
	public List refreshRelationGraph() {
		getLinksBO();
		return linksBO.execute(getRelatedFields());
	}

	/**
	 * 已算好的表关系图：所选字段及 where/having 用到的表，以及连接它们所经的表和连接.
	 */
	public TableLinksGraphBO getGraph() {
		getLinksBO();
		List<AbstractLinkBO> relations = new ArrayList<AbstractLinkBO>();
		// Business-view links are used as they are, and table links are wrapped, so the graph sees
		// only AbstractLinkBO.
		for (ITableLink link : linksBO.getAllLinks()) {
			if (link instanceof BusinessViewLinkBO) {
				relations.add((BusinessViewLinkBO) link);
			} else {
				relations.add(new TableLinkBO((TableLink) link));
			}
		}
		TableLinksGraphBO graph = new TableLinksGraphBO();
		graph.setAllRelations(relations);
		graph.setRelatedField(getRelatedFields());
		graph.execute();
		return graph;
	}

	@Override
	public Expression getExpression() {
		Expression rtn = new Expression("");
		rtn.addExpressionItem(new TextExpressionItem(distinct ? "select distinct " : "select "));
		for (int i = 0; i < theSelect.size(); i++) {
			AbstractFieldBO field = theSelect.get(i);
			if (i > 0) {
				rtn.addExpressionItem(new TextExpressionItem(", "));
			}
			// A field that is not built into SQL gets a constant column under its temp ID, which
			// keeps the column positions unchanged.
			if (isBuildSql(field)) {
				rtn.addExpressionItem(field.getSelectPartExpression());
			} else {
				// calculated in memory after the query: only a placeholder column
				rtn.addExpressionItem(new TextExpressionItem("0 as " + field.getTempID()));
			}
		}

		List<AbstractTable> tables = new ArrayList<AbstractTable>();
		// tables is filled in join order and is read below for row permissions.
		Expression from = getFromExpression(tables);
		if (!from.getExpressionItems().isEmpty()) {
			rtn.addExpressionItem(new TextExpressionItem(" from "));
			rtn.addExpressionItem(from);
		}

		List<Expression> conditions = new ArrayList<Expression>();
		if (!StringUtil.isNullOrEmpty(wherePartExpressionText.trim())) {
			conditions.add(wherePart);
		}
		for (AbstractTable table : tables) {
			Expression permission = table.getRowPermissionExp();
			// A table's row permission is added only when the current user falls in that
			// permission's apply range.
			if (permission != null && RowPermissionService.getInstance().checkCurrentUserInApplyRange(table.getId())) {
				conditions.add(permission);
			}
		}
		for (int i = 0; i < conditions.size(); i++) {
			rtn.addExpressionItem(new TextExpressionItem(i == 0 ? " where (" : " and ("));
			rtn.addExpressionItem(conditions.get(i));
			rtn.addExpressionItem(new TextExpressionItem(")"));
		}

		// Each group-by item is an expression item, so it is written with the field's own
		// rendering.
		List<AbstractFieldBO> groupBy = getGroupByFields();
		for (int i = 0; i < groupBy.size(); i++) {
			rtn.addExpressionItem(new TextExpressionItem(i == 0 ? " group by " : ", "));
			rtn.addExpressionItem(groupBy.get(i));
		}

		if (!StringUtil.isNullOrEmpty(havingPartExpressionText.trim())) {
			rtn.addExpressionItem(new TextExpressionItem(" having "));
			rtn.addExpressionItem(havingPart);
		}
		return rtn;
	}

	@Override
	public Element getXmlNode(Document doc) {
		Element rtn = doc.createElement(EL_QUERY);
		rtn.setAttribute(ATTR_TYPE, QueryType.SQL.toString());
		rtn.setAttribute(ATTR_ID, getId());
		rtn.setAttribute(ATTR_NAME, this.name);
		rtn.setAttribute(ATTR_ALIAS, this.alias);
		rtn.setAttribute(ATTR_DESC, this.desc);
		rtn.setAttribute(ATTR_DISTINCT, String.valueOf(distinct));
		rtn.setAttribute(ATTR_QUERY_RELATION, this.queryRelation.toString());

		getLinksBO();
		rtn.appendChild(linksBO.getXmlNode(doc));

		Element selectNode = doc.createElement(EL_THE_SELECT);
		for (AbstractFieldBO field : theSelect) {
			selectNode.appendChild(field.getXmlNode(doc));
		}
		rtn.appendChild(selectNode);

		rtn.appendChild(expressionElement(doc, EL_THE_WHERE, wherePartExpressionText));
		rtn.appendChild(expressionElement(doc, EL_THE_HAVING, havingPartExpressionText));
		return rtn;
	}

	@Override
	public Set<String> getParameterIDList() {
		// This builds the whole expression, including the relation graph, just to collect
		// parameter IDs.
		return getExpression().getParameterIDs();
	}

	/**
	 * 查询所用字段中有引用 bizViewId 业务视图（直接或经其它业务视图）的.
	 */
	@Override
	public boolean isReachable(String bizViewId) {
		for (AbstractFieldBO field : getRelatedFields()) {
			if (field.getFieldType() == FieldType.BUSINESSVIEW_OUTPUT_FIELD) {
				String viewId = ((BusinessViewOutputFieldBO) field).getBusinessViewId();
				// Recurses through other business views, so each referenced view ID must be found
				// by the context.
				if (viewId.equals(bizViewId)
						|| MetaDataRuntimeContext.getMetaDataRuntimeContext().searchBusinessView(viewId)
								.isReachable(bizViewId)) {
					return true;
				}
			}
		}
		return false;
	}

	// the select fields and the fields used by the where/having parts
	private HashSet<AbstractFieldBO> getRelatedFields() {
		// The HashSet removes duplicates, so a field used in several parts counts once.
		HashSet<AbstractFieldBO> rtn = new HashSet<AbstractFieldBO>(theSelect);
		rtn.addAll(wherePart.getRelatedFields());
		rtn.addAll(havingPart.getRelatedFields());
		return rtn;
	}

	// the tables joined along the minimum spanning trees of the relation graph; the tables used go into tables
	private Expression getFromExpression(List<AbstractTable> tables) {
		Expression rtn = new Expression("");
		// Trees are separated by commas, so unrelated groups of tables are cross-joined. A tree
		// whose root is not found as an inner table is skipped with its whole join chain.
		for (MiniSpanTree tree : getGraph().getMiniSpanTrees()) {
			AbstractTable root = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchInnerTable(
					tree.getRoot().getKey());
			if (root == null) {
				continue;
			}
			if (!tables.isEmpty()) {
				rtn.addExpressionItem(new TextExpressionItem(", "));
			}
			rtn.addExpressionItem(root);
			tables.add(root);
			Set<String> joined = new HashSet<String>();
			joined.add(root.getId());
			for (Link link : tree.getLinks()) {
				AbstractLinkBO relation = (AbstractLinkBO) link.getLinkInfo();
				// Tree links come in breadth-first order, so one end is always already joined.
				// Example: A left-join B with A joined writes "left outer join B"; with B joined
				// first, it writes "right outer join A", which keeps A as the outer side.
				boolean forward = joined.contains(relation.getSrcTableID());
				String tableId = forward ? relation.getDestTableID() : relation.getSrcTableID();
				AbstractTable table = MetaDataRuntimeContext.getMetaDataRuntimeContext().searchInnerTable(tableId);
				rtn.addExpressionItem(new TextExpressionItem(" " + joinKeyword(relation.getLinkType(), forward) + " "));
				rtn.addExpressionItem(table);
				rtn.addExpressionItem(new TextExpressionItem(" on "));
				rtn.addExpressionItem(relation.getLinkConditionExp());
				tables.add(table);
				joined.add(tableId);
			}
		}
		return rtn;
	}

	// the join that adds the dest table of a link (forward) or its src table
	private static String joinKeyword(TableLinkType type, boolean forward) {
		if (type == TableLinkType.LeftJoin) {
			return forward ? "left outer join" : "right outer join";
		} else if (type == TableLinkType.RightJoin) {
			return forward ? "right outer join" : "left outer join";
		} else if (type == TableLinkType.FullJoin) {
			return "full outer join";
		}
		return "inner join";
	}

	// when a field is aggregated, the other fields that take part in the group
	private List<AbstractFieldBO> getGroupByFields() {
		List<AbstractFieldBO> rtn = new ArrayList<AbstractFieldBO>();
		boolean grouped = false;
		for (AbstractFieldBO field : theSelect) {
			if (!isBuildSql(field)) {
				continue;
			}
			// An aggregated field, or one kept out of the group, makes the query grouped. Fields
			// computed in memory are ignored.
			if (!AggregateMethod.NULL.equals(field.getAggregateMethod()) || !takesPartInGroup(field)) {
				grouped = true;
			} else {
				rtn.add(field);
			}
		}
		// If nothing is aggregated, no group by is written at all.
		return grouped ? rtn : new ArrayList<AbstractFieldBO>();
	}

	private static boolean takesPartInGroup(AbstractFieldBO field) {
		if (!(field instanceof ITakePartInGroup)) {
			return true;
		}
		TakePartInGroup inGroup = ((ITakePartInGroup) field).getIsInGroup();
		if (inGroup == TakePartInGroup.AUTO) {
			// Example: the SQL "sum(x) / 2" contains an aggregate, so AUTO keeps that field out of
			// the group by.
			return !AGGREGATE_FUNCTION.matcher(field.getSQLPart().getSqlStr()).find();
		}
		return inGroup != TakePartInGroup.NO;
	}

	// calculated fields marked not to be built into the SQL are computed in memory
	private static boolean isBuildSql(AbstractFieldBO field) {
		if (field instanceof BusinessViewCalcFieldBO) {
			return ((BusinessViewCalcFieldBO) field).isBuildSql();
		} else if (field instanceof CalcFieldBO) {
			return ((CalcFieldBO) field).getIsBuildSql();
		} else if (field instanceof BusinessAttributeBO) {
			return ((BusinessAttributeBO) field).getIsBuildSql();
		}
		return true;
	}

	private AbstractFieldBO loadField(Element node) {
		FieldType type = FieldType.valueOf(node.getAttribute(ATTR_TYPE));
		switch (type) {
		case CALC_FIELD:
			return new CalcFieldBO(node);
		case BUSINESS_ATTRIBUTE:
			return new BusinessAttributeBO(node);
		case BUSINESSVIEW_CALC_FIELD:
			// An existing calculated field of the business view with the same ID is reused instead
			// of a new copy.
			BusinessViewCalcFieldBO calcField = par.getBusinessViewCalcField(node.getAttribute(ATTR_ID));
			return calcField != null ? calcField : new BusinessViewCalcFieldBO(node);
		case BUSINESSVIEW_OUTPUT_FIELD:
			return new BusinessViewOutputFieldBO(node);
		case PROC_FIELD:
			return new BasicProcedureFieldBO(node);
		default:
			return new BasicFieldBO(node);
		}
	}

	private static Element childElement(Element parent, String tagName) {
		// Returns the first matching descendant at any depth, or null.
		NodeList list = parent.getElementsByTagName(tagName);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	private static String expressionText(Element partNode) {
		if (partNode == null) {
			return "";
		}
		Element exprNode = childElement(partNode, EL_EXPRESSION);
		return exprNode == null ? "" : exprNode.getAttribute("TextValue");
	}

	private static Element expressionElement(Document doc, String tagName, String text) {
		Element rtn = doc.createElement(tagName);
		Element exprNode = doc.createElement(EL_EXPRESSION);
		exprNode.setAttribute("TextValue", text);
		rtn.appendChild(exprNode);
		return rtn;
	}
}
