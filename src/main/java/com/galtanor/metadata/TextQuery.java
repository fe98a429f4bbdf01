/*
 * A query given as free SQL text and split into up to three parts: statements that prepare, the
 * last SELECT that gives the output, and statements that clean up. The text comes from XML or
 * setExpressionText and is split by splitExp. getExpressionText rejoins the parts for saving, and
 * getSQLPart rejoins them for running. Select fields are parsed from the output part only, and
 * that part is also checked so the query cannot reach its own business view.
 */
package com.galtanor.metadata;

import bof.BOFException;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.client.expression.ExpressionService;
import com.galtanor.client.expression.NodeData;
import com.galtanor.expression.Expression;
import com.galtanor.expression.IExpressionItem;
import com.galtanor.expression.TextQueryColumnParser;
import com.galtanor.util.QueryRelationType;
import com.galtanor.util.QueryType;
import com.galtanor.util.SQLPartType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TextQuery extends AbstractQuery {
	private Expression prepareExp;
	private Expression outputExp;
	private Expression cleanUpExp;

	public TextQuery(BusinessViewBO par) {
		this.par = par;
	}

	@Override
	public String getId() {
		// A blank ID is generated once from TextQuery, the parent view's ID (or the text null when
		// there is no parent) and a UUID, joined by dots.
		if (id == null || "".equals(id.trim())) {
			String bvId = null;
			if (par == null) {
				bvId = "null";
			} else {
				bvId = par.getId();
			}
			this.id = "TextQuery." + bvId + "." + UUIDGenerator.generate();
		}
		return id;
	}

	@Override
	public QueryType getQueryType() {
		return QueryType.TEXT;
	}

	public TextQuery(Element queryNode, BusinessViewBO par) {
		this.par = par;
		this.id = queryNode.getAttribute("id");
		this.name = queryNode.getAttribute("name");
		this.alias = queryNode.getAttribute("alias");
		this.desc = queryNode.getAttribute("desc");
		// query-relation must hold the exact name of a QueryRelationType constant, or valueOf
		// throws.
		this.queryRelation = QueryRelationType.valueOf(queryNode
				.getAttribute("query-relation"));
		Element tmpNode = (Element) queryNode
				.getElementsByTagName("expression").item(0);
		// Only the first expression element is read.
		String sql = tmpNode.getAttribute("TextValue");
		splitExp(sql);
	}

	// the last SELECT statement is the output; statements before it prepare, statements after it clean up
	private void splitExp(String sql) {
		// Splits on a semicolon, optionally followed by spaces and one line break, so create temp
		// t; newline select * from t; newline drop t gives three pieces.
		String[] sqlList = sql.split(";(( )*(\\n|\\r))?");		
		int len = sqlList.length - 1;
		String sqlStr = "";
		if(len>=0) {
			sqlStr = sqlList[len].trim().toLowerCase();
		}
		// Scans backwards from the last piece for one starting with select or sel followed by a
		// space or newline, skipping empty pieces; in the example len stops at 1, the select.
		while (len >= 0) 
		{
			if (StringUtil.isNullOrEmpty(sqlList[len])) {
				len--;
				if (len >= 0) {
					sqlStr = sqlList[len].trim().toLowerCase();
				} else {
					sqlStr = "";
				}
			} else {
				if (sqlStr.startsWith("select ") || sqlStr.startsWith("select\n")
						|| sqlStr.startsWith("sel ") || sqlStr.startsWith("sel\n")) {
					break;
				} else {
					len--;
					if (len >= 0) {
						sqlStr = sqlList[len].trim().toLowerCase();
					} else {
						sqlStr = "";
					}
				}
			}
		}
		prepareExp = null;
		cleanUpExp = null;
		// No SELECT piece was found, so the output is an empty expression and there is no prepare
		// or cleanup part.
		if (len < 0) {
			outputExp = new Expression("");
		} else {
			StringBuilder buff = new StringBuilder();
			// Pieces before the select are rejoined with a semicolon and newline each, so the
			// example's prepare part is create temp t followed by a semicolon and newline.
			for (int i = 0; i < len; i++) {
				buff.append(sqlList[i]).append(";\n");
			}
			if (buff.length() > 0) {
				prepareExp = new Expression(buff.toString());
			}
			
			outputExp = new Expression(sqlList[len]);
			
			// This needs a parent view. It throws if the output references a business view that
			// can reach this query's parent, at which point prepare and output are already set and
			// cleanup is still null.
			if(this.isReachable(this.par.getId())) {
				throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_REFERENCE_RECURSIVELY);
			}

			buff.setLength(0);
			// Pieces after the select form the cleanup part, here drop t.
			for (int i = len + 1; i < sqlList.length; i++) {
				buff.append(sqlList[i]).append(";\n");
			}
			
			if (buff.length() > 0) {
				cleanUpExp = new Expression(buff.toString());
			}
		}
	}
	
	@Override
	public Element getXmlNode(Document doc) {
		Element rtn = doc.createElement("query");
		rtn.setAttribute("id", this.id);
		rtn.setAttribute("name", this.name);
		rtn.setAttribute("alias", this.alias);
		rtn.setAttribute("desc", this.desc);
		rtn.setAttribute("type", QueryType.TEXT.toString());
		rtn.setAttribute("query-relation", this.queryRelation.toString());

		// After setExpressionText is given blank text there is no output part, and saving then
		// fails here.
		if (this.outputExp == null) {
			throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_SQL_EMPTY);
		}

		// save expression.
		Element exprElement = doc.createElement("expression");
		exprElement.setAttribute("TextValue", getExpressionText());
		rtn.appendChild(exprElement);

		return rtn;
	}

	public SQLPart getSQLPart() {
		if (outputExp == null) {
			return new SQLPart(SQLPartType.SQLQUERY, "");
		}
		// The prepare text already ends in a semicolon and newline, so only the cleanup part needs
		// its separator added.
		StringBuilder buff = new StringBuilder();
		if (prepareExp != null) {
			buff.append(prepareExp.getSQLPart().getSqlStr());
		}
		buff.append(outputExp.getSQLPart().getSqlStr());
		if (cleanUpExp != null) {
			buff.append(";\n");
			buff.append(cleanUpExp.getSQLPart().getSqlStr());
		}
		SQLPart rtn = new SQLPart(SQLPartType.SQLQUERY, buff.toString());
		return rtn;
	}

	@Override
	public Set<String> getParameterIDList() {
		Set<String> all = new HashSet<String>();
		if (this.prepareExp != null) {
			all.addAll(this.prepareExp.getParameterIDs());
		}
		if (this.outputExp != null) {
			all.addAll(this.outputExp.getParameterIDs());
		}
		if (this.cleanUpExp != null) {
			all.addAll(this.cleanUpExp.getParameterIDs());
		}
		return all;
	}

	public void setExpressionText(String expText) {
		// Marks the select fields for reparsing; getSelectFields clears the flag.
		this.isSelectFieldsChanged = true;
		if(expText==null ||"".equals(expText.trim())) {
			this.outputExp = null;
		} else {
			splitExp(expText);
		}
	}

	public String getExpressionText() {
		StringBuilder buff = new StringBuilder();
		
		if (prepareExp != null) {
			buff.append(prepareExp.getExpressionText());
		}
		
		if (outputExp != null) {
			// The output part gets back the separator that splitting removed, so splitting the
			// saved text yields the same parts.
			buff.append(outputExp.getExpressionText()).append(";\n");
		}
		
		if (cleanUpExp != null) {
			buff.append(cleanUpExp.getExpressionText());
		}
		return buff.toString();
	}

	@Override
	public Expression getExpression() {
		Expression exp = new Expression("");
		if (prepareExp != null) {
			exp.addExpressionItem(prepareExp);
		}
		
		exp.addExpressionItem(outputExp);
		
		if (cleanUpExp != null) {
			exp.addExpressionItem(cleanUpExp);
		}
		return exp;
	}

	@Override
	public List<AbstractFieldBO> getSelectFields() {
		// Each parsed pair is a column name then an alias and becomes one TextFieldBO; with no
		// output or no parse result the list is empty.
		this.isSelectFieldsChanged = false;
		if(outputExp==null) {
			return new ArrayList<AbstractFieldBO>();
		}
		List<String[]> tmpList = TextQueryColumnParser
				.parseExpression(outputExp.getExpressionText());
		List<AbstractFieldBO> rtn = new ArrayList<AbstractFieldBO>();
		if (tmpList == null) {
			return rtn;
		}
		for (String[] tmp : tmpList) {
			TextFieldBO tmpField = new TextFieldBO(tmp[0]);
			tmpField.setAlias(tmp[1]);
			rtn.add(tmpField);
		}
		return rtn;
	}
	public Expression getPrepareExp() {
		return prepareExp;
	}
	public Expression getOutputExp() {
		return outputExp;
	}
	public Expression getCleanUpExp() {
		return cleanUpExp;
	}
	
	@Override
	public boolean isReachable(String bizViewId) {
		if (this.outputExp == null) {
			return false;
		}
		// Only output items are checked, and each referenced business view answers recursively for
		// the ID.
		for(IExpressionItem exprItem: this.outputExp.getExpressionItems()) {
			if(exprItem instanceof BusinessViewBO) {
				BusinessViewBO bizViewBO = (BusinessViewBO)exprItem;
				if(bizViewBO.isReachable(bizViewId)) {
					return true;
				}
			}
		}
		return false;
	}

	public List<NodeData> getExprNodeSequence() {
        // Builds the node sequence from the rejoined full text, not just the output part.
        ExpressionService es = ExpressionService.getInstance();
        return es.getExprNodeSequence(getExpressionText());
    }

}
