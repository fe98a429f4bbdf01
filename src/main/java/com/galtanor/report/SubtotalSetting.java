/*
 * Holds a report's subtotal and total options: flags, two captions, the grouping field ids of the
 * x axis and the aggregated columns of the y axis. The element constructor parses a subtotals
 * element. saveToXml replaces a subtotals child of a parent with a freshly built one, so a setting
 * that is read, edited through its setters and saved keeps its values. Each y entry is read and
 * written by SubtotalFieldDefine.
 */
package com.galtanor.report;

import bof.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SubtotalSetting {
	private static final String EL_SUBTOTALS = "subtotals";
	private static final String ATTR_SUBTOTAL = "subtotal";
	private static final String ATTR_TOTAL = "total";
	private static final String ATTR_TOTAL_DESC = "totalDesc";
	private static final String ATTR_SUBTOTAL_DESC = "subtotalDesc";
	private static final String ATTR_TOTAL_FIRST = "totalFirst";
	private static final String ATTR_SHOW_DETAIL = "showdetail";
	private static final String ATTR_SUBTOTAL_EVERYLEVEL = "subtotalEveryLevel";
	private static final String EL_XAXIS = "xAxis";
	private static final String EL_X = "x";
	private static final String EL_Y = "y";
	private static final String EL_YAXIS = "yAxis";
	private static final String ATTR_ID = "id";
	
	/**
	 * Points at the element last parsed or written; saveToXml replaces it with the new element.
	 */
	private Element element;
	private boolean subtotal;
	private String subtotalDesc;
	private boolean total;
	private String totalDesc;
	private boolean totalFirst;
	private boolean showdetail;
	private boolean subtotalEveryLevel;
	private List<String> xAxis = new ArrayList<String>();
	private List<SubtotalFieldDefine> yAxis = new ArrayList<SubtotalFieldDefine>();
	
	/**
	 * Leaves both captions null, so saveToXml omits them and a later parse falls back to the
	 * default captions.
	 */
	public SubtotalSetting() {
	}

	public SubtotalSetting(Element node) {
		element = node;
		// Absent attributes read as empty strings, so subtotal, total and totalFirst default to
		// false, while showdetail and subtotalEveryLevel stay true unless the attribute is
		// literally false.
		subtotal = "true".equals(node.getAttribute(ATTR_SUBTOTAL));
		total = "true".equals(node.getAttribute(ATTR_TOTAL));
		totalFirst = "true".equals(node.getAttribute(ATTR_TOTAL_FIRST));
		showdetail = !"false".equals(node.getAttribute(ATTR_SHOW_DETAIL));
		subtotalEveryLevel = !"false".equals(node.getAttribute(ATTR_SUBTOTAL_EVERYLEVEL));
		totalDesc = node.getAttribute(ATTR_TOTAL_DESC);
		// Empty or missing captions fall back to fixed default texts for total and subtotal.
		if (StringUtil.isNullOrEmpty(totalDesc)) {
			totalDesc = "合计";
		}
		subtotalDesc = node.getAttribute(ATTR_SUBTOTAL_DESC);
		if (StringUtil.isNullOrEmpty(subtotalDesc)) {
			subtotalDesc = "小计";
		}
		
		// Both xAxis and yAxis elements must exist; item(0) is null otherwise and the next call
		// throws NullPointerException. The search covers all descendants, so the first match
		// anywhere below is used.
		NodeList nodeList = node.getElementsByTagName(EL_XAXIS);
		Element xEl = (Element) nodeList.item(0);
		nodeList = xEl.getElementsByTagName(EL_X);
		for (int i = 0; i < nodeList.getLength(); ++i)
			xAxis.add(((Element) nodeList.item(i)).getAttribute(ATTR_ID));
		
		Element yEl = (Element) node.getElementsByTagName(EL_YAXIS).item(0);
		nodeList = yEl.getElementsByTagName(EL_Y);
		for (int i = 0; i < nodeList.getLength(); ++i)
			yAxis.add(new SubtotalFieldDefine((Element) nodeList.item(i)));
	}
	
	void saveToXml(Element parent) {
		Document doc = parent.getOwnerDocument();
		
		// Only the first subtotals child is removed before the new one is appended.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(EL_SUBTOTALS)) {
				parent.removeChild(node);
				break;
			}
		}
		
		element = doc.createElement(EL_SUBTOTALS);

		// The flags that default to false are written only when true, matching the parser's
		// defaults; showdetail and subtotalEveryLevel are written either way.
		if (subtotal)
			element.setAttribute(ATTR_SUBTOTAL, "true");
		
		if (total)
			element.setAttribute(ATTR_TOTAL, "true");

		if (totalFirst)
			element.setAttribute(ATTR_TOTAL_FIRST, "true");
		
		if (showdetail)
			element.setAttribute(ATTR_SHOW_DETAIL, "true");
		else
			element.setAttribute(ATTR_SHOW_DETAIL, "false");
		
		if (subtotalEveryLevel)
			element.setAttribute(ATTR_SUBTOTAL_EVERYLEVEL, "true");
		else
			element.setAttribute(ATTR_SUBTOTAL_EVERYLEVEL, "false");

		// Empty captions are skipped, so they read back as the defaults.
		if (!StringUtil.isNullOrEmpty(totalDesc))
			element.setAttribute(ATTR_TOTAL_DESC, totalDesc);
		
		if (!StringUtil.isNullOrEmpty(subtotalDesc))
			element.setAttribute(ATTR_SUBTOTAL_DESC, subtotalDesc);
		
		parent.appendChild(element);
		
		Element xAxisEl = doc.createElement(EL_XAXIS);
		element.appendChild(xAxisEl);
		// Ids are written in list order, which the parser reads back in the same order.
		for (String xId : xAxis) {
			Element xEl = doc.createElement(EL_X);
			xEl.setAttribute(ATTR_ID, xId);
			xAxisEl.appendChild(xEl);
		}
		
		Element yAxisEl = doc.createElement(EL_YAXIS);
		element.appendChild(yAxisEl);
		for (SubtotalFieldDefine define : yAxis) {
			define.saveToXml(yAxisEl);
		}
	}
	
	public boolean isSubtotalEveryLevel() {
		return subtotalEveryLevel;
	}
	public void setSubtotalEveryLevel(boolean subtotalEveryLevel) {
		this.subtotalEveryLevel = subtotalEveryLevel;
	}
	public boolean isShowdetail() {
		return showdetail;
	}
	public void setShowdetail(boolean showdetail) {
		this.showdetail = showdetail;
	}
	public boolean isSubtotal() {
		return subtotal;
	}
	public void setSubtotal(boolean subtotal) {
		this.subtotal = subtotal;
	}
	public boolean isTotal() {
		return total;
	}
	public void setTotal(boolean total) {
		this.total = total;
	}
	/**
	 * Returns the live list, so changes made by callers are written by the next saveToXml.
	 */
	public List<String> getXAxis() {
		return xAxis;
	}
	public void setXAxis(List<String> axis) {
		xAxis = axis;
	}
	public List<SubtotalFieldDefine> getYAxis() {
		return yAxis;
	}
	public void setYAxis(List<SubtotalFieldDefine> axis) {
		yAxis = axis;
	}

	public boolean isTotalFirst() {
		return totalFirst;
	}

	public void setTotalFirst(boolean totalFirst) {
		this.totalFirst = totalFirst;
	}

	public String getSubtotalDesc() {
		return subtotalDesc;
	}

	public void setSubtotalDesc(String subtotalDesc) {
		this.subtotalDesc = subtotalDesc;
	}

	public String getTotalDesc() {
		return totalDesc;
	}

	public void setTotalDesc(String totalDesc) {
		this.totalDesc = totalDesc;
	}
}
