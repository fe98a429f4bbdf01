/*
 * Models a join between two tables of a business view: source and destination tables, optional
 * source and destination fields, a join type and join expression text. Tables and fields are
 * resolved by id through the MetaDataRuntimeContext singleton when the object is built. getXmlNode
 * writes those ids to a "link" element that the element constructor reads back. When no expression
 * text is stored, getExpression builds "source = destination" from the two fields and keeps it.
 */
package com.galtanor.metadata;

import bof.util.StringUtil;
import bof.util.UUIDGenerator;

import com.galtanor.expression.Expression;
import com.galtanor.expression.TextExpressionItem;
import com.galtanor.statemanager.MetaDataRuntimeContext;
import com.galtanor.util.TableLinkType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BusinessViewLinkBO extends AbstractLinkBO {
	private String id;
	private AbstractTable srcTable;
	private AbstractTable destTable;
	private AbstractFieldBO srcField;
	private AbstractFieldBO destField;
	private TableLinkType joinType;
	private String expression;

	public static final String EL_LINK = "link";
	public static final String ATTR_JOIN_TYPE = "join-type";
	public static final String ATTR_SRC_TABLE_ID = "src-table-id";
	public static final String ATTR_SRC_FIELD_ID = "src-field-id";
	public static final String ATTR_DEST_TABLE_ID = "dest-table-id";
	public static final String ATTR_DEST_FIELD_ID = "dest-field-id";
	public static final String ATTR_EXPRESSION_TEXT = "expr-text";
	public static final String ATTR_ID = "id";

	@Override
	public int hashCode() {
		// Based on getId, which creates a random UUID on first use. The hash is stable for one
		// instance, but two links joining the same tables hash differently.
		return this.getId().hashCode();
	}

	public BusinessViewLinkBO(Element node) {
		// The "id" attribute is not read, so a link loaded from XML gets a new UUID the first time
		// getId runs.
		this.joinType = TableLinkType.valueOf(node
				.getAttribute(ATTR_JOIN_TYPE));

		String srcTableID = node.getAttribute(ATTR_SRC_TABLE_ID);
		// The table must be found, since it is dereferenced at once. The size() result is
		// discarded; the call is made only to touch the field list.
		this.srcTable = MetaDataRuntimeContext.getMetaDataRuntimeContext()
				.searchInnerTable(srcTableID);
		// 预加载
		if (this.srcTable.getFields() != null)
			this.srcTable.getFields().size();

		String srcFieldID = node.getAttribute(ATTR_SRC_FIELD_ID);
		// Unlike the other constructor, the field ids are looked up even when empty. What
		// searchAbstractFieldBO returns for "" decides the field.
		this.srcField = MetaDataRuntimeContext.getMetaDataRuntimeContext()
				.searchAbstractFieldBO(srcFieldID);

		String destTableID = node.getAttribute(ATTR_DEST_TABLE_ID);
		this.destTable = MetaDataRuntimeContext.getMetaDataRuntimeContext()
				.searchInnerTable(destTableID);
		// 预加载
		if (this.destTable.getFields() != null)
			this.destTable.getFields().size();

		String destFieldID = node.getAttribute(ATTR_DEST_FIELD_ID);
		this.destField = MetaDataRuntimeContext.getMetaDataRuntimeContext()
				.searchAbstractFieldBO(destFieldID);

		this.expression = node.getAttribute(ATTR_EXPRESSION_TEXT);
	}

	public BusinessViewLinkBO(String srcTableId, String srcFieldId,
			String destTableId, String destFieldId, TableLinkType linkType,
			String expression) {
		this.srcTable = MetaDataRuntimeContext.getMetaDataRuntimeContext()
				.searchInnerTable(srcTableId);
		// 预加载
		if (this.srcTable.getFields() != null)
			this.srcTable.getFields().size();

		this.destTable = MetaDataRuntimeContext.getMetaDataRuntimeContext()
				.searchInnerTable(destTableId);
		// 预加载
		if (this.destTable.getFields() != null)
			this.destTable.getFields().size();

		this.joinType = linkType;
		// A null or blank field id leaves the field null, and getXmlNode then writes an empty
		// string for it.
		if (srcFieldId == null || "".equals(srcFieldId.trim()))
			this.srcField = null;
		else
			this.srcField = MetaDataRuntimeContext.getMetaDataRuntimeContext()
					.searchAbstractFieldBO(srcFieldId);
		if (destFieldId == null || "".equals(destFieldId.trim()))
			this.destField = null;
		else
			this.destField = MetaDataRuntimeContext.getMetaDataRuntimeContext()
					.searchAbstractFieldBO(destFieldId);

		this.expression = expression;
	}

	@Override
	public String getSrcTableID() {
		return srcTable.getId();
	}

	@Override
	public String getDestTableID() {
		return destTable.getId();
	}

	@Override
	public AbstractFieldBO getSrcField() {
		return srcField;
	}

	@Override
	public AbstractFieldBO getDestField() {
		return destField;
	}

	@Override
	public Element getXmlNode(Document doc) {
		Element rtn = doc.createElement(EL_LINK);
		rtn.setAttribute(ATTR_ID, this.getId());
		rtn.setAttribute(ATTR_SRC_TABLE_ID, this.srcTable.getId());
		rtn.setAttribute(ATTR_SRC_FIELD_ID,
				this.srcField == null ? "" : this.srcField.getId());
		rtn.setAttribute(ATTR_DEST_TABLE_ID, this.destTable.getId());
		rtn.setAttribute(ATTR_DEST_FIELD_ID,
				this.destField == null ? "" : this.destField.getId());
		rtn.setAttribute(ATTR_JOIN_TYPE, this.joinType.toString());
		// The stored text is written as is, so an expression never derived through getExpression
		// is written as held.
		rtn.setAttribute(ATTR_EXPRESSION_TEXT, this.expression);
		return rtn;
	}

	@Override
	public AbstractTable getSrcTable() {
		return srcTable;
	}

	@Override
	public AbstractTable getDestTable() {
		return destTable;
	}

	public String getId() {
		// Created lazily with UUIDGenerator and then kept, since nothing else assigns the id.
		if (this.id == null || "".equals(this.id.trim())) {
			this.id = UUIDGenerator.generate();
		}
		return id;
	}

	public TableLinkType getLinkType() {
		return joinType;
	}

	public void setLinkType(TableLinkType type) {
		this.joinType = type;
	}

	public String getExpression() {
		// With stored text that is null or empty, an Expression is assembled from the source
		// field, the text " = " and the destination field. Its text is stored with setExpression,
		// so later calls return it directly.
		if (!StringUtil.isNullOrEmpty(expression))
			return expression;

		Expression rtn = new Expression("");
		rtn.addExpressionItem(this.getSrcField());
		rtn.addExpressionItem(new TextExpressionItem(" = "));
		rtn.addExpressionItem(this.getDestField());
		String txt = rtn.getExpressionText();
		setExpression(txt);

		return txt;
	}

	public void setExpression(String expText) {
		this.expression = expText;
	}

}
