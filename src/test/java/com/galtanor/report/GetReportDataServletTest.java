package com.galtanor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONObject;
import bof.oltp.GaltaNorModule;
import bof.usermanager.UserManagerModule;

import com.galtanor.client.simplereport.ReportShop;

/**
 * The Excel web query: /vision/GetReportData answers a report's page as an HTML table (GBK) for a user and password in
 * the link, and ExcelAnalysisServlet forwards the browser to ExcelAnalysis.jsp with such a link, whose password is a
 * login that works once (getLocalUserInfo).
 */
public class GetReportDataServletTest {

	private static TestServer server;

	private static ReportShop shop;

	/** A saved report "报表一" of the east orders with a grand total of qty. */
	private static String report;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("GetReportDataServletTest");
		shop = new ReportShop(server.getUrl(), "webquery");
		String c = shop.open("MEM." + shop.view);
		shop.call("ClientReportService", "setParamValue", c, "OutputParameter." + shop.view + ".region", "east", "East");
		String qty = shop.fields(c).get("qty");
		shop.call("ClientReportService", "removeField", c, shop.fields(c).get("odate"));
		shop.call("ClientReportService", "updateSubtotalSetting", c, new JSONObject("{\"total\":true,\"totalDesc\":\"合计\","
				+ "\"XAxis\":[\"" + shop.fields(c).get("region") + "\"],\"YAxis\":[{\"id\":\"" + qty + "\",\"type\":\"SUM\"}]}"));
		report = (String) shop.call("ClientReportService", "saveAs", c, "r", "报表一", "", "DEFAULT_TREENODE");
	}

	@AfterClass
	public static void stop() throws Exception {
		shop.connector.close();
		server.stop();
	}

	/** GETs a path of the application without a session (or with the SDK's session). */
	private static String get(String path, boolean session, String charset) throws Exception {
		HttpURLConnection connection = session ? shop.connector.openConnection(path)
				: (HttpURLConnection) new URL(server.getUrl() + "/" + path).openConnection();
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			out.write(b);
		}
		return out.toString(charset);
	}

	private static String table(String query) throws Exception {
		String body = get("vision/GetReportData?" + query, false, "GBK");
		return body.substring(body.indexOf("<TABLE>"));
	}

	@Test
	public void aPageOfTheReportAsAnHtmlTable() throws Exception {
		String head = "<TABLE><TR><TD>region</TD><TD>product</TD><TD>qty</TD><TD>price</TD></TR>";
		assertEquals(head + "<TR><TD>east</TD><TD>apple</TD><TD>26</TD><TD>1.5</TD></TR>"
				+ "<TR><TD>east</TD><TD>apple</TD><TD>28</TD><TD>1.5</TD></TR><TR><TD>合计</TD><TD></TD><TD>54</TD><TD></TD></TR></TABLE>",
				table("user=admin&pwd=manager&n=2&r=" + report));
		assertEquals(head + "<TR><TD>east</TD><TD>plum</TD><TD>34</TD><TD>4.5</TD></TR>"
				+ "<TR><TD>east</TD><TD>plum</TD><TD>36</TD><TD>4.5</TD></TR></TABLE>",
				table("user=admin&pwd=manager&n=2&p=2&jos=true&r=" + report));
	}

	@Test
	public void mistakesInTheLinkAreAnswered() throws Exception {
		assertEquals("<TABLE><TR><TD>登录失败</TD></TR></TABLE>", table("user=admin&pwd=wrong&r=" + report));
		assertEquals("<TABLE><TR><TD>页码错误</TD></TR></TABLE>", table("user=admin&pwd=manager&p=x&r=" + report));
		assertEquals("<TABLE><TR><TD>报表ID为空</TD></TR></TABLE>", table("user=admin&pwd=manager"));
		assertTrue(table("user=admin&pwd=manager&r=nosuch").contains("报表不存在"));
	}

	@Test
	public void excelAnalysisLinksTheWebQueryWithALoginThatWorksOnce() throws Exception {
		String c = shop.open(report);
		String query = "vision/ExcelAnalysisServlet?user=admin&password=manager&clientId=";
		assertTrue(get(query + c, false, "UTF-8").contains("Excel分析失败：用户未登录"));
		assertTrue(get(query + "nosuch", true, "UTF-8").contains("要导出的报表不存在"));
		get(query + c, true, "UTF-8"); // forwards to ExcelAnalysis.jsp (TestServer has no JSP engine; jetty:run shows the page)
		String link = "user=admin&n=1&r=" + report + "&pwd="
				+ GaltaNorModule.getInstance().getUserManagerModule().getLocalUserInfo("admin", "manager").getPassword();
		assertTrue(table(link).contains("<TD>26</TD>"));
		assertEquals("<TABLE><TR><TD>登录失败</TD></TR></TABLE>", table(link));
		String saved = ((UserManagerModule) GaltaNorModule.getInstance().getUserManagerModule()).getUserDAO().getByName("admin").getPassword();
		assertEquals("<TABLE><TR><TD>登录失败</TD></TR></TABLE>", table("user=admin&n=1&r=" + report + "&pwd=" + saved));
		assertEquals(100, shop.call("ClientReportService", "getQueryDefaultRows", c));
	}
}
