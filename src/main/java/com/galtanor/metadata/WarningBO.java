/*
 * A warning rule of a business view that holds an ID, name, format and expression text. It is read
 * from and written to a warning XML element with id, expr, name and format attributes.
 * setExpressionText keeps the text and its parsed Expression in step.
 */
package com.galtanor.metadata;

import bof.util.JSONFields;
import bof.util.UUIDGenerator;

import com.galtanor.expression.Expression;
import com.galtanor.expression.IExpressionItem;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@JSONFields(fields = "id,desc,expressionText,format")
public class WarningBO {
	
	public static final String EL_WARNING = "warning";
	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_FORMAT = "format";
	public static final String ATTR_EXPR = "expr";

	private BusinessViewBO viewBO;
	
	private String id;
	private String name;
	private String expressionText;
	private String format;
	private Expression expression;
	
	/**
	 * A new warning gets a generated UUID as its ID.
	 */
	public WarningBO(BusinessViewBO viewBO) {
		this.viewBO = viewBO;
		id = UUIDGenerator.generate();
	}
	
	public WarningBO(Element element, BusinessViewBO viewBO) {
		this.viewBO = viewBO;
		id = element.getAttribute(ATTR_ID);
		// Goes through the setter so the parsed expression is built from the expr attribute.
		setExpressionText(element.getAttribute(ATTR_EXPR));
		name = element.getAttribute(ATTR_NAME);
		format = element.getAttribute(ATTR_FORMAT);
	}

	public String getId() {
		return id;
	}
	
	public Expression getExpression() {
		return expression;
	}
	
	public String getExpressionText() {
		return expressionText;
	}

	public void setExpressionText(String expression) {
		this.expressionText = expression;
		this.expression = new Expression(expression);
	}
	
	public Node getXmlNode(Document doc) {
		Element result = doc.createElement("warning");
		result.setAttribute(ATTR_ID, getId());
		result.setAttribute(ATTR_EXPR, getExpressionText());
		result.setAttribute(ATTR_NAME, this.name);
		result.setAttribute(ATTR_FORMAT, this.format);
		return result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Returns the items of the parsed expression, which exists once the element constructor or
	 * setExpressionText has run.
	 */
	public List<IExpressionItem> getWarningExpr() {
		return expression.getExpressionItems();
	}
	
}
