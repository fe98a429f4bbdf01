/*
 * Process-wide singleton for report operations: createReport returns a new, empty SimpleReportBO
 * on each call, and deleteReportById passes the ID to the catalog tree module of the
 * GaltaNorModule instance.
 */
package com.galtanor.facade.impl;

import bof.oltp.GaltaNorModule;

import com.galtanor.report.SimpleReportBO;

public class SimpleReportServiceImpl {

	private static SimpleReportServiceImpl _instance = new SimpleReportServiceImpl();

	private SimpleReportServiceImpl() {
	}
	
	public static SimpleReportServiceImpl getInstance() {
		if(_instance==null) {
			return new SimpleReportServiceImpl();
		} else {
			return _instance;
		}     
	}
	
	public SimpleReportBO createReport(){
		return new SimpleReportBO();
	}
	
	public void deleteReportById(String id){
		GaltaNorModule.getInstance().getCatalogTreeModule().deleteCatalogElement(id);
	}

}
