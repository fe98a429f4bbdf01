package com.galtanor.export;

import com.galtanor.report.SimpleReportBO;
import com.galtanor.util.ExportType;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ExportServlet keeps one instance per type and shares it across all requests.
 */
public abstract class Export {
	public abstract ExportType getExportType();
	
	/**
	 * 导出数据
	 * @param req the HttpServletRequest object
	 * @param resp the HttpServletResponse object
	 * @param report the grid data source
	 * @throws IOException
	 */
	public abstract void export(HttpServletRequest req, HttpServletResponse resp, SimpleReportBO report)throws IOException;
}
