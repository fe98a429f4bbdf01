/*
 * Gives list access to the param children of a report element, wrapping each in a new
 * ReportParameterBO that carries the owning report so its value can be built against that report's
 * business view.
 */
package com.galtanor.report;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ReportParamList extends XmlObject {

	/**
	 * Passed to every wrapper; getParamValue reads the business view through it.
	 */
	private SimpleReportBO report;

	public ReportParamList(Element elem,SimpleReportBO report) {
		super(elem);
		this.report = report;
	}
	
	public List<ReportParameterBO> toList() {
		List<ReportParameterBO> rtn = new ArrayList<ReportParameterBO>();
		int size = size();
		for (int i = 0; i < size; i++) {
			rtn.add(getReportParam(i));
		}
		return rtn;
	}
	
	public ReportParameterBO getReportParam(String id) {
		int size = size();
		for (int i = 0; i < size; i++) {
			if (id.equals(getReportParam(i).getId())) {
				return getReportParam(i);
			}
		}
		return null;
	}
	
	public ReportParameterBO getReportParam(int index) {
		// Fresh wrapper per call, each repeating the parameter lookup by id.
		return new ReportParameterBO((Element) elem.getElementsByTagName("param").item(index),report);
	}
	
	public int size() {
		return elem.getElementsByTagName("param").getLength();
	}
	
	public ReportParameterBO createReportParam() {
		// The new param has no id, so its wrapper holds no referenced parameter until setId.
		Element tmpElem = elem.getOwnerDocument().createElement("param");
		elem.appendChild(tmpElem);
		return new ReportParameterBO(tmpElem,report);
	}

}
