/*
 * Parses an XML matcher definition into lists of ids and tests whether a report falls under the
 * rule. The constructor hands the text to loadFromXML, which reads each "match" element and sends
 * it, by its type attribute, to the builder for data sources, business views or simple reports.
 * match() then checks the report's data-source id, business-view id and report id against those
 * lists in that order and returns true on the first hit. fieldIDList and dirIDList are reachable
 * only through their accessors; neither parsing nor match() reads them.
 */
package com.galtanor.jump;

import bof.util.XmlUtility;

import com.galtanor.report.SimpleReportBO;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JumpRuleMatcher {
	/**
	 * Each list stays null when the XML has no match element of that type; match() treats null and
	 * empty the same way.
	 */
	List<String> datasourceIDList;
	List<String> businessViewIDList;
	List<String> simpleReportIDList;
	List<String> fieldIDList;
	List<String> dirIDList;
	public JumpRuleMatcher(String matcherDefine){
		loadFromXML(matcherDefine);
	}
	public boolean match(SimpleReportBO reportBO){
		String reportId = reportBO.getId();
		String bizViewId = reportBO.getBusinessViewId();
		// The report's business view must be non-null, because it is dereferenced before any list
		// is checked.
		String dsId = reportBO.getBusinessView().getDataSourceID();
		boolean ret = false;
		// The scopes are OR-ed. A data-source id "ds1" present in datasourceIDList returns true
		// even if the report id appears nowhere.
		if(datasourceIDList!=null && datasourceIDList.size()>0){
			if(datasourceIDList.contains(dsId)){
				return true;
			}
		}
		if(businessViewIDList!=null && businessViewIDList.size()>0){
			if(businessViewIDList.contains(bizViewId)){
				return true;
			}
		}
		if(simpleReportIDList!=null && simpleReportIDList.size()>0){
			if(simpleReportIDList.contains(reportId)){
				return true;
			}
		}
		// ret is never reassigned, so a report that hits no list yields false.
		return ret;
	}
	public void loadFromXML(String xmlStr) {
		Document doc = XmlUtility.parse(xmlStr);
		// getElementsByTagName finds "match" elements at any depth in the document, not only
		// direct children of the root.
		NodeList list = doc.getElementsByTagName("match");
		for (int i = 0; i < list.getLength(); i++) {
			Element n = (Element) list.item(i);
			// Type values other than the three handled are skipped. Under DOM rules a missing
			// attribute reads as "", which matches none of them.
			if(n.getAttribute("type").equals("datasource")){
				setDataSource(n);
			}else if(n.getAttribute("type").equals("businessview")){
				setBusinessView(n);
			}else if(n.getAttribute("type").equals("simplereport")){
				setSimpleReport(n);
			}
		}
	}
	private void setBusinessView(Element e){
		// The list is replaced on each call. With two "datasource" match elements, only the ids of
		// the later one survive.
		businessViewIDList = new ArrayList<String>();
		// Collects matchItem descendants at any depth. A matchItem with no id attribute adds "" to
		// the list.
		NodeList list = e.getElementsByTagName("matchItem");
		for (int i = 0; i < list.getLength(); i++) {
			Element it = (Element) list.item(i);
			businessViewIDList.add(it.getAttribute("id"));
		}
	}
	private void setDataSource(Element e){
		datasourceIDList = new ArrayList<String>();
		NodeList list = e.getElementsByTagName("matchItem");
		for (int i = 0; i < list.getLength(); i++) {
			Element it = (Element) list.item(i);
			datasourceIDList.add(it.getAttribute("id"));
		}
	}
	private void setSimpleReport(Element e){
		simpleReportIDList = new ArrayList<String>();
		NodeList list = e.getElementsByTagName("matchItem");
		for (int i = 0; i < list.getLength(); i++) {
			Element it = (Element) list.item(i);
			simpleReportIDList.add(it.getAttribute("id"));
		}
	}
	
	public List<String> getDatasourceIDList() {
		return datasourceIDList;
	}
	public void setDatasourceIDList(List<String> datasourceIDList) {
		this.datasourceIDList = datasourceIDList;
	}
	public List<String> getBusinessViewIDList() {
		return businessViewIDList;
	}
	public void setBusinessViewIDList(List<String> businessViewIDList) {
		this.businessViewIDList = businessViewIDList;
	}
	public List<String> getSimpleReportIDList() {
		return simpleReportIDList;
	}
	public void setSimpleReportIDList(List<String> simpleReportIDList) {
		this.simpleReportIDList = simpleReportIDList;
	}
	public List<String> getFieldIDList() {
		return fieldIDList;
	}
	public void setFieldIDList(List<String> fieldIDList) {
		this.fieldIDList = fieldIDList;
	}
	public List<String> getDirIDList() {
		return dirIDList;
	}
	public void setDirIDList(List<String> dirIDList) {
		this.dirIDList = dirIDList;
	}
	
}
