/*
 * Serves GET and POST the same way: it binds the request and session to the state module, checks
 * login and the analyze-in-Excel permission, and loads a SimpleReportBO stored in the session
 * under the clientId parameter. It then runs the report without subtotals at 1000 rows per page,
 * puts the data range, a data URL and up to three field aliases into request attributes, forwards
 * to ExcelAnalysis.jsp, and afterwards restores the page size and re-executes. Any failed check
 * writes an alert script instead of forwarding.
 */
package com.galtanor.report;

import bof.oltp.GaltaNorModule;
import bof.state.IStateModule;
import bof.usermanager.IUserInfo;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.querydata.GridData;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelAnalysisServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		analysis(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		analysis(request, response);
	}

    private void analysis(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		IStateModule stat = GaltaNorModule.getInstance().getStateModule();
		String clientId = request.getParameter("clientId");
		String password = request.getParameter("password");
		String user = request.getParameter("user");
		// The state module must see this request's session before getCurrentUser, or the login
		// check would not reflect this caller.
		stat.setSession(request.getSession());
		stat.setRequest(request);
		if(stat.getCurrentUser() == null){
			fail(response, GaltaNorErrorCode.CLIENT_USER_NOT_LOGIN.toString());
			return;
		}

		if (!GaltaNorModule.getInstance().getUserManagerModule().isCurUserFuncTypeAccessible("BROWSE_FLEXIBLEREPORT_ANALYZEINEXCEL")) {
			fail(response, GaltaNorErrorCode.NO_FUNCTION_PERMISSION.toString());
			return;
		}
		SimpleReportBO report = (SimpleReportBO)GaltaNorModule.getInstance().getStateModule().getSessionAttribute(clientId);
		if(report == null){
			fail(response, GaltaNorErrorCode.EXPORT_REPORT_NOT_FOUND.toString());
			return;
		}
		// The subtotal setting is detached for the run and put back in the finally block, even
		// when execute or forward throws.
		SubtotalSetting sub = report.getSubtotalSetting();
		report.setSubtotalSetting(null);
		try{
			request.setAttribute("reportAlias", report.getAlias());
			// The original page size is restored only after forward returns normally; if an
			// exception escapes, the report keeps 1000 rows per page.
			int rows = report.getRowsPerPage();
			report.setRowsPerPage(1000);
			report.execute();
			GridData data = report.getGridData(0);
			// Example: a grid of 25 rows and 4 columns gives the range "R26C4".
			request.setAttribute("range", "R" + (data.getRowsCount() + 1) + "C" + data.getColumnsCount());
			String url = request.getHeader("proxyUrl");
			if(url == null){
				url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
			}
			IUserInfo info = GaltaNorModule.getInstance().getUserManagerModule().getLocalUserInfo(user, password);
			password = info.getPassword();
			// n=1000 matches the page size set above, and p=0 names the first page.
			url = url + "/vision/GetReportData?user=" + GaltaNorModule.getInstance().getStateModule().getCurrentUser().getName() + "&n=1000&p=0&r=" + report.getId() + "&pwd=" + password + "&jos=true";
			request.setAttribute("url", url);
			// With two fields, row and data are fields 0 and 1 and colField is null; with three or
			// more, row, col and data are fields 0, 1 and 2. With fewer than two, none of the
			// three attributes is set.
			if(report.getAllFields().size() > 1) {
				String rowField = report.getAllFields().get(0).getAlias();
				String colField = report.getAllFields().size() > 2 ? report.getAllFields().get(1).getAlias() : null;
				String dataField = report.getAllFields().size() > 2 ? report.getAllFields().get(2).getAlias() : report.getAllFields().get(1).getAlias();
				request.setAttribute("rowField", rowField);
				request.setAttribute("colField", colField);
				request.setAttribute("dataField", dataField);
			}
			request.getRequestDispatcher("ExcelAnalysis.jsp").forward(request, response);
			report.setRowsPerPage(rows);
			report.execute();
		}
		finally{
			report.setSubtotalSetting(sub);
		}
	}

	private void fail(HttpServletResponse response, String msg) throws IOException {
		// The message is wrapped in a script calling parent.alert and encoded with the platform
		// default charset.
		response.getOutputStream().write(("<script>parent.alert('Excel分析失败：" + msg + "', 'Excel分析失败');</script>").getBytes());
	}
}
