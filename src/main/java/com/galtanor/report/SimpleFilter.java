/*
 * Wraps a filter XML element whose first child is the root condition-group, and turns that tree
 * into a SQL expression for a chosen database type. The constructor makes sure the root group
 * exists, getConditionGroup wraps it, and getExpression walks it recursively through
 * makeFilterSQL. Auto conditions are condition-group elements anywhere below the filter, matched
 * by field id. They can be removed outright, or detached and later reattached through the two
 * fields that link disabledAutoCondition to enabledAutoCondition. The constructor and the mutating
 * methods call modifier.modify(), and getModifyCount reads from that same Modifier.
 */
package com.galtanor.report;

import bof.util.DBType;
import bof.util.ValueType;

import com.galtanor.expression.Expression;
import com.galtanor.expression.TextExpressionItem;
import com.galtanor.metadata.BusinessViewOutputFieldBO;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.ConditionGroupType;

import java.math.BigDecimal;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SimpleFilter extends XmlObject {

	Element elem_condition_group = null;

	/**
	 * One Modifier per filter, handed to every ConditionGroup returned by getConditionGroup.
	 */
	Modifier modifier = new Modifier();

	public SimpleFilter(Element elem) {
		super(elem);
		// Reuses the first child node as the root group; an empty filter element gets a new
		// condition-group appended, so later calls always have one to wrap.
		if (elem.getChildNodes().getLength() > 0) {
			elem_condition_group = (Element) elem.getChildNodes().item(0);
		} else {
			elem_condition_group = elem.getOwnerDocument().createElement("condition-group");
			elem.appendChild(elem_condition_group);
		}
		modifier.modify();
	}

	public ConditionGroup getConditionGroup() {
		// A new wrapper is built on each call, but every wrapper sits on the same root element, so
		// all of them see the same XML.
		ConditionGroup rtn = new ConditionGroup(elem_condition_group);
		rtn.setModifier(modifier);
		return rtn;
	}

	/**
	 * 删除某个自动的过滤条件
	 * */
	public void removeAutoCondition(String fieldId) {
		// Searches all descendant condition-group elements, not only direct children, and removes
		// those whose field id matches.
		modifier.modify();
		NodeList nodes = elem.getElementsByTagName("condition-group");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element tmpElem = (Element) nodes.item(i);
			ConditionGroup tmpConditionGroup = new ConditionGroup(tmpElem);
			if (fieldId.equals(tmpConditionGroup.getFieldId())) {
				tmpElem.getParentNode().removeChild(tmpElem);
			}
		}
	}

	/**
	 * Returns the first descendant group, in document order, whose field id matches, or null when
	 * none does.
	 */
	public ConditionGroup getAutoConditionGroup(String fieldId) {
		ConditionGroup ret = null;
		NodeList nodes = elem.getElementsByTagName("condition-group");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element tmpElem = (Element) nodes.item(i);
			ConditionGroup tmpConditionGroup = new ConditionGroup(tmpElem);
			if (fieldId.equals(tmpConditionGroup.getFieldId())) {
				ret = tmpConditionGroup;
				break;
			}
		}
		return ret;
	}

	public int getModifyCount() {
		return modifier.getModifyCount();
	}

	/**
	 * Returns null for an empty root group, so callers must handle having no filter fragment.
	 */
	public Expression getExpression(DBType dbType) {
		if (getConditionGroup() == null || getConditionGroup().size() == 0)
			return null;
		Expression expr = new Expression("");
		makeFilterSQL(expr, getConditionGroup(), dbType);
		return expr;
	}

	/**
	 * Appends SQL for one group: each member becomes " ( ... ) " followed by the group's
	 * connector, and the last connector is then removed. For an AND group holding A and B this
	 * gives ( A ) AND ( B ). A NOT_AND group gives not ( ( A ) and ( B ) ). Nested groups recurse
	 * into the same Expression.
	 */
	private void makeFilterSQL(Expression expr, ConditionGroup group, DBType dbType) {
		if (group.size() == 0)
			return;
		// NOT_AND and NOT_OR open the negation here; it is closed after the loop.
		if (group.getGroupType() == ConditionGroupType.NOT_AND || group.getGroupType() == ConditionGroupType.NOT_OR) {
			expr.addExpressionItem(new TextExpressionItem(" not ( "));
		}
		for (Conditionable cond : group.toList()) {

			expr.addExpressionItem(new TextExpressionItem(" ( "));

			if (cond instanceof ConditionGroup) {
				makeFilterSQL(expr, (ConditionGroup) cond, dbType);
			} else {
				Condition condition = (Condition) cond;
				// A "sql" condition contributes its stored value verbatim as raw SQL text.
				if (condition.getType().equals("sql"))
					expr.addExpressionItem(new TextExpressionItem(condition.getValue()));
			    else if (condition.getType().equals("simple")){
					// Looks the field up by id in the runtime metadata context; the cast requires
					// the result to be a business-view output field.
					BusinessViewOutputFieldBO field = 
						(BusinessViewOutputFieldBO)MetaDataRuntimeContext.getMetaDataRuntimeContext().searchAbstractFieldBO(condition.getFieldId());
					// On the DB2 types, DOUBLE columns are wrapped in real(...); the literal gets
					// the same wrapping further down, so both sides of the comparison match.
					if ((dbType==DBType.DB2||dbType==DBType.DB2_400||dbType==DBType.DB2_V9)&&field.getDataType()==ValueType.DOUBLE){
						
						String temp = "real( "+field+" )";
						expr.addExpressionItem(new TextExpressionItem(temp));
					}else{
						expr.addExpressionItem(field);
					}
					// A missing value always produces is null, whatever operator is stored.
					if (condition.getValue()==null){
						expr.addExpressionItem(new TextExpressionItem(" is null "));
					}else{
						ValueType type = field.getDataType();
						
						String op = condition.getOperator();
						expr.addExpressionItem(new TextExpressionItem(op));
						// Unary operators take no right-hand literal; the check compares against
						// the exact spaced text.
						if (op.equals(" is null ") || op.equals(" is not null "))
							;
						else{
								StringBuilder buff = new StringBuilder();
								// Strings are quoted by doubling each embedded quote, e.g. O'Brien
								// becomes 'O''Brien'.
								if (type == ValueType.STRING) {
									buff.append('\'');
									String valueString = condition.getValue();
									for (int i=0; i<valueString.length(); i++){
										if (valueString.charAt(i)=='\'')
											buff.append('\'');
										buff.append(valueString.charAt(i));
									}
									buff.append('\'');
									expr.addExpressionItem(new TextExpressionItem(buff.toString()));
								} else if (type == ValueType.DATE || type == ValueType.DATETIME || type == ValueType.TIME) {
									if (dbType == DBType.ORACLE) {
										buff.append("to_date('").append(quoteEscaped(condition.getValue())).append("','yyyy-MM-dd HH24:MI:SS')");
									} else if (dbType == DBType.ACCESS) {
										buff.append('#').append(condition.getValue()).append('#');
									} else if (dbType == DBType.TERADATA) {
										switch (type) {
											case DATE:
												buff.append("cast('").append(quoteEscaped(condition.getValue())).append("' as date format 'YYYY-MM-DD')");
												break;
											case DATETIME:
												buff.append("cast('").append(quoteEscaped(condition.getValue())).append("' as timestamp format 'YYYY-MM-DDBHH:MI:SS')");
												break;
											case TIME:
												buff.append("cast('").append(quoteEscaped(condition.getValue())).append("' as time format 'HH:MI:SS')");
												break;
										}
									} else {
										buff.append('\'').append(quoteEscaped(condition.getValue())).append('\'');
									}
									expr.addExpressionItem(new TextExpressionItem(buff.toString()));
								} else {
									// Numbers pass through numericLiteral, e.g. " 1e3 " becomes
									// 1000; text that BigDecimal cannot parse throws
									// NumberFormatException. Other types are appended as stored.
									if ((dbType==DBType.DB2||dbType==DBType.DB2_400||dbType==DBType.DB2_V9)&&field.getDataType()==ValueType.DOUBLE){
										
										String temp = "real( "+numericLiteral(condition.getValue())+" )";
										expr.addExpressionItem(new TextExpressionItem(temp));
									} else {
										expr.addExpressionItem(new TextExpressionItem(type == ValueType.INTEGER || type == ValueType.DOUBLE ? numericLiteral(condition.getValue()) : condition.getValue()));
									}
								}
						}
					}
				}
			}
			// Closes this member's parentheses, then adds the connector that the next member or
			// the final removal needs.
			expr.addExpressionItem(new TextExpressionItem(" ) "));
			if (group.getGroupType() == ConditionGroupType.AND || group.getGroupType() == ConditionGroupType.OR) {
				expr.addExpressionItem(new TextExpressionItem(group.getGroupType().toString()));
			} else if (group.getGroupType() == ConditionGroupType.NOT_AND) {
				expr.addExpressionItem(new TextExpressionItem("and"));
			} else if (group.getGroupType() == ConditionGroupType.NOT_OR) {
				expr.addExpressionItem(new TextExpressionItem("or"));
			}
		}
		// drop the trailing connector
		expr.getExpressionItems().remove(expr.getExpressionItems().size() - 1);
		// Closes the not ( opened before the loop, after the trailing connector has been dropped.
		if (group.getGroupType() == ConditionGroupType.NOT_AND || group.getGroupType() == ConditionGroupType.NOT_OR) {
			expr.addExpressionItem(new TextExpressionItem(" ) "));
		}
	}
	
	/**
	 * Hold the most recently disabled group and its former parent; a second disable before an
	 * enable overwrites them, so only one group can be restored.
	 */
	Element fieldElement = null;
	Element parentElement = null;

	/**
	 * 屏蔽过滤条件某个自动的过滤条件
	 * */
	public void disabledAutoCondition(String fieldId) {
		// Detaches only the first matching group in document order and remembers it for
		// enabledAutoCondition.
		modifier.modify();
		NodeList nodes = elem.getElementsByTagName("condition-group");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element tmpElem = (Element) nodes.item(i);
			ConditionGroup tmpConditionGroup = new ConditionGroup(tmpElem);
			if (fieldId.equals(tmpConditionGroup.getFieldId())) {
				fieldElement = tmpElem;
				parentElement = (Element) tmpElem.getParentNode();
				parentElement.removeChild(tmpElem);
				break;
			}
		}
	}

	/**
	 * Reattaches the remembered group as the last child of its former parent, not at its old
	 * position. Does nothing when no group is pending, and clearing parentElement makes a repeat
	 * call a no-op.
	 */
	public void enabledAutoCondition() {
		if (parentElement == null)
			return;
		modifier.modify();
		parentElement.appendChild(fieldElement);
		/*擦除*/
		parentElement=null;		
	}

	/**
	 * Doubles single quotes so the value can sit inside a SQL string literal.
	 */
	private static String quoteEscaped(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Trims the value and parses it with BigDecimal; toPlainString avoids exponent notation in the
	 * SQL.
	 */
	private static String numericLiteral(String value) {
		return new BigDecimal(value.trim()).toPlainString();
	}
}
