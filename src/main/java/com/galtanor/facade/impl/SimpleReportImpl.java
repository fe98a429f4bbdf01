/*
 * Report business object constructed either for a given report ID or empty.
 */
package com.galtanor.facade.impl;

import com.galtanor.report.SimpleReportBO;

public class SimpleReportImpl extends SimpleReportBO {

	public SimpleReportImpl(String reportID) {
		super(reportID);
	}
	
	public SimpleReportImpl(){
		super();
	}
	
}
