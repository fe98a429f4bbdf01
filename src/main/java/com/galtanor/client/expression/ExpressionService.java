/*
 * Turns a textual expression into a flat, ordered list of NodeData display tokens.
 * getExprNodeSequence parses the text with ExpressionBuilder and passes the root to
 * parseExpressionNode. That method walks each sibling chain and recurses into function arguments
 * and ignore areas, appending one or more tokens per node. Parameters, columns, tables, subqueries
 * and user properties are looked up and labelled with their alias, or with their name when the
 * alias is empty, or with a fixed Deleted placeholder when the lookup finds nothing. A single
 * lazily created instance is shared through getInstance.
 */
package com.galtanor.client.expression;

import bof.BOFException;
import bof.framework.IModule;
import bof.util.StringUtil;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.expression.ExpressionBuilder;
import com.galtanor.expression.ast.ColumnNode;
import com.galtanor.expression.ast.ExpressionNode;
import com.galtanor.expression.ast.FunctionNode;
import com.galtanor.expression.ast.Node;
import com.galtanor.expression.ast.ParamNode;
import com.galtanor.expression.ast.SubQueryNode;
import com.galtanor.expression.ast.TableNode;
import com.galtanor.expression.ast.UserPropNode;
import com.galtanor.metadata.AbstractFieldBO;
import com.galtanor.metadata.AbstractQuery;
import com.galtanor.metadata.AbstractTable;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.UserProperty;
import com.galtanor.statemanager.MetaDataRuntimeContext;

import java.util.ArrayList;

public class ExpressionService implements IModule{

	@Override
	public void activate() {

	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ExpressionService getInstance(){
		if(null == _instance){
			_instance = new ExpressionService();
		}
		return _instance;
	}
	
	protected ExpressionService(){
		
	}

	
	private static ExpressionService _instance = null;
	
	/**
	 * Tokens are appended in tree order, so the list order is the order in which the expression
	 * reads.
	 */
	public ArrayList<NodeData> getExprNodeSequence(String textExpr) {
		ExpressionNode root = ExpressionBuilder.parseExpression(textExpr);
		ArrayList<NodeData> list = new ArrayList<NodeData>();
		this.parseExpressionNode(root,list);
		return list;
	}

	/**
	 * Wraps the id in caret markers with a C_ prefix, so "42" becomes "^C_42^".
	 */
	public String getTextExprFromBaseFieldId(String baseFieldId) {
		return "^C_" + baseFieldId + "^";
	}
	
	/**
	 * Handles currentNode and then each following sibling, appending to the shared list, and
	 * recurses for nested nodes. In each lookup case erred holds the alias and errName the label:
	 * the alias when it is non-empty, otherwise the name.
	 */
	private void parseExpressionNode(Node currentNode,ArrayList<NodeData> list){
		NodeData nodeData = null;
		Node child = currentNode;
		String erred = null;
		String errName = null;
		while(child !=null){
			
			switch(child.getNodeType()){
				// A function becomes its name, an opening bracket, each argument's tokens and a
				// closing bracket, so f(a, b) yields f, (, a, ",", b, ). A comma TEXT token is
				// added only when another argument follows, so none trails the last one.
				case FUNCTION :
					FunctionNode functionNode = (FunctionNode)child;
					errName = functionNode.getText();
					nodeData = new NodeData();
					nodeData.setType("FUNCTION");
					nodeData.setName(errName);
					nodeData.setLabel(errName);
					list.add(nodeData);
					nodeData = new NodeData();
					nodeData.setType("FUNCTION_LB");
					nodeData.setName("(");
					nodeData.setLabel("(");
					list.add(nodeData);
					Node fpNode = child.getFirstChild();
					while(null != fpNode){
						parseExpressionNode(fpNode,list);
						fpNode = fpNode.getNextSibling();
						if(null != fpNode){
							nodeData = new NodeData();
							nodeData.setType("TEXT");
							nodeData.setLabel(",");
							list.add(nodeData);
						}
					}
					nodeData = new NodeData();
					nodeData.setType("FUNCTION_RB");
					nodeData.setName(")");
					nodeData.setLabel(")");
					list.add(nodeData);
					child = child.getNextSibling();
					break;
				// These wrapper nodes add no token of their own. The walk descends into the first
				// child and then returns at once, so siblings after such a node are not visited in
				// this call.
				case EXPRESSION:
				case FUNCTION_PARAM:
					parseExpressionNode(child.getFirstChild(),list);
					return;
				case PARAM:
					ParamNode paramNode = (ParamNode)child;
					Parameter param = (Parameter)GaltaNorDAOFactory.
							getParameterDAO().load(paramNode.getParamId());
					nodeData = new NodeData();
					// A parameter that no longer loads is labelled "DeletedParam", but the token
					// keeps the id recorded in the node.
					if(param != null){
						erred = StringUtil.nullToEmpty(param.getAlias());
						// With alias "" and name "Rate" the label is "Rate"; with alias "Tax rate"
						// it is "Tax rate".
						errName = erred.equals("")?StringUtil.nullToEmpty(param.getName()):erred;	
					}else{
						erred = "DeletedParam";
						errName = "DeletedParam";
					}
					nodeData.setType("PARAM");
					nodeData.setId(paramNode.getParamId());
					nodeData.setLabel(errName);
					list.add(nodeData);
					child = child.getNextSibling();
					break;
				case TEXT:
					nodeData = new NodeData();
					// Only these three exact strings become a BR token, which has no label. Any
					// other text, including text that merely contains a line break, becomes a TEXT
					// token.
					if(child.getText().equals("\n") || child.getText().equals("\r") || child.getText().equals("\n\r")){
						nodeData.setType("BR");
					}else{
						nodeData.setType("TEXT");
						String tempStr = child.getText();
						// Every space becomes "&nbsp;", so "a  b" becomes "a&nbsp;&nbsp;b" and
						// both spaces stay visible when the label is rendered as HTML.
						tempStr = StringUtil.replace(tempStr, " ", "&nbsp;");
						nodeData.setLabel(tempStr);
					}
					list.add(nodeData);
					child = child.getNextSibling();
					break;
				
				case COLUMN:
					ColumnNode columnNode = (ColumnNode)child;
					AbstractFieldBO column = MetaDataRuntimeContext.getMetaDataRuntimeContext()
						.searchAbstractFieldBO(columnNode.getColumnId());
					nodeData = new NodeData();
					// A field missing from the runtime metadata gets the label "DeletedField" and
					// keeps the node's column id.
					if(column != null) {
						erred = StringUtil.nullToEmpty(column.getAlias());
						errName = erred.equals("") ? StringUtil.nullToEmpty(column.getName()) : erred;
					} else {
						erred = "DeletedField";
						errName = "DeletedField";
					}
					nodeData.setType("FIELD");
					nodeData.setId(columnNode.getColumnId());
					nodeData.setLabel(errName);
					list.add(nodeData);				
					child = child.getNextSibling();
					break;
				
				case TABLE:
					TableNode tableNode = (TableNode)child;
					AbstractTable table = null;
					try {
						table = MetaDataRuntimeContext.getMetaDataRuntimeContext()
							.searchInnerTable(tableNode.getTableId());
					} catch(BOFException ex) {
						// A deleted business view is treated like a missing table and labelled
						// "DeletedTable"; a BOFException with any other error code is rethrown.
						if(ex.getErrorCode()== GaltaNorErrorCode.BUSINESSVIEW_VIEW_DELETED)
							table = null;
						else
							throw ex;
					}
					nodeData = new NodeData();
					if(table != null) {
						erred = StringUtil.nullToEmpty(table.getAlias());
						errName = erred.equals("") ? StringUtil.nullToEmpty(table.getName()) : erred;
					} else {
						erred = "DeletedTable";
						errName = "DeletedTable";
					}
					nodeData.setType("BASETABLE");
					nodeData.setId(tableNode.getTableId());
					nodeData.setLabel(errName);
					list.add(nodeData);				
					child = child.getNextSibling();
					break;
				
				case SUBQUERY:
					SubQueryNode suqeryNode = (SubQueryNode)child;
					AbstractQuery query = MetaDataRuntimeContext.getMetaDataRuntimeContext().
						searchQuery(suqeryNode.getSubQueryId());
					nodeData = new NodeData();
					if(query != null) {
						erred = StringUtil.nullToEmpty(query.getAlias());
						errName = erred.equals("") ? StringUtil.nullToEmpty(query.getName()) : erred;
					} else {
						erred = "DeletedQuery";
						errName = "DeletedQuery";
					}
					nodeData.setType("QUERY");
					// Stores the found query's own id, or the id recorded in the node when no
					// query was found.
					nodeData.setId(query != null ? query.getId() : suqeryNode.getSubQueryId());
					nodeData.setLabel(errName);
					list.add(nodeData);				
					child = child.getNextSibling();
					break;
				case PARAM_IGNORE_AREA:
					nodeData = new NodeData();
					nodeData.setType("TEXT");
					// The content of an ignore area is enclosed in "{[" and "]}" TEXT tokens, with
					// the tokens of its children placed between them.
					nodeData.setLabel("{[");
					list.add(nodeData);				
					this.parseExpressionNode(child.getFirstChild(),list);
					nodeData = new NodeData();
					nodeData.setType("TEXT");
					nodeData.setLabel("]}");
					list.add(nodeData);				
					child = child.getNextSibling();
					break;
				case USER_PROP:
					UserPropNode axNode = (UserPropNode)child;
					UserProperty prop = GaltaNorDAOFactory.getUserPropertyDAO().getByName(axNode.getPropName());
					nodeData = new NodeData();
					// A found property supplies the id, name and label. A missing one keeps the
					// name from the node and gets the id "DeletedProp" and the label
					// "DeletedProp_" plus that name, e.g. "DeletedProp_dept".
					if(null != prop){
						erred = StringUtil.nullToEmpty(prop.getAlias());
						errName = erred.equals("")?StringUtil.nullToEmpty(prop.getName()):erred;	
						nodeData.setId(prop.getId());
						nodeData.setName(prop.getName());
					}else{
						erred = "DeletedProp_" + axNode.getPropName();
						errName = "DeletedProp_" + axNode.getPropName();
						nodeData.setId("DeletedProp");
						nodeData.setName(axNode.getPropName());
					}
					nodeData.setType("USER_PROPERTY");
					nodeData.setLabel(errName);
					list.add(nodeData);
					child = child.getNextSibling();
					break;
				// Node types not handled above add no token, and the walk moves on to the next
				// sibling.
				default:
					child = child.getNextSibling();
			}
		}
	}
}
