package com.galtanor.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;

import com.galtanor.ShopReports;

/**
 * The export servlet on open reports, as the browser posts to it: CSV and TXT (the page's rows, or the rows read
 * again from the database when there are too many), XLS (with the report's parameters and charts), MHT, and the
 * answers to a wrong request.
 */
public class ExportServletTest {

	private static TestServer server;

	private static ShopReports shop;

	private static String report, paramReport;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("ExportServletTest");
		shop = new ShopReports(server.getUrl(), "exportshop");
		report = shop.report(shop.view("sales", "select region, product, amount, qty from sales",
				"region=地区,product=产品,amount=金额:DOUBLE,qty=数量:INTEGER"));
		// a view with two parameters, which the default layout puts on one row; their defaults are the values used
		param("pr", "地区参数", "STRING", "[[\"华东\",\"华东\"]]", "COMBOBOX");
		param("pq", "最小数量", "INTEGER", "[[\"1\",\"1\"]]", "TEXTINPUT");
		String view = shop.view("params", "select region, product from sales where region = ^P_PARAM.exportshop.pr^"
				+ " and qty >= ^P_PARAM.exportshop.pq^", "region=地区,product=产品");
		paramReport = ((bof.net.sf.json.JSONObject) shop.call("ClientReportService", "createSimpleReport")).getString("clientId");
		shop.call("ClientReportService", "initFromBizView", paramReport, view, true);
		shop.call("ClientReportService", "addNewParam", paramReport, "OutputParameter." + view + ".pr", "地区参数");
		shop.call("ClientReportService", "addNewParam", paramReport, "OutputParameter." + view + ".pq", "最小数量");
		shop.call("ClientReportService", "setParamValue", paramReport, "OutputParameter." + view + ".pr", "华东", "华东");
		shop.call("ClientReportService", "setParamValue", paramReport, "OutputParameter." + view + ".pq", "1", "1");
		assertEquals(2, shop.call("ClientReportService", "executeQuery", paramReport));
	}

	private static void param(String name, String alias, String type, String values, String component) {
		shop.call("ParamService", "createParam", "DS.exportshop", "DS.exportshop", name, alias, "", type, "CONSTLIST", values,
				"CONSTLIST", values, true, false, component, "{\"default_alias\":\"\",\"default_value\":\"\"}", null, null,
				null, null, false);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String export(String clientId, String... more) throws Exception {
		String[] args = Arrays.copyOf(new String[] { "clientId", clientId }, 2 + more.length);
		System.arraycopy(more, 0, args, 2, more.length);
		return new String(shop.post("vision/ExportServlet", args), "UTF-8");
	}

	@Test
	public void csvAndTxtWriteTheReportWithTheirDelimiterRowLimitAndModes() throws Exception {
		assertEquals("地区,产品,金额,数量\n华东,苹果,\"120.5\",\"3\"\n华东,香蕉,\"80.25\",\"5\"\n华北,苹果,\"200.0\",\"8\"\n"
				+ "华北,\"橙子, 大\",\"55.5\",\"2\"\n华南,香蕉,\"99.0\",\"4\"\n", export(report, "type", "CSV", "delimiter", ","));
		assertEquals("text/csv", shop.contentType);
		assertEquals("地区;产品;金额;数量\n\t华东;\t苹果;\t120.50;\t3\n\t华东;\t香蕉;\t80.25;\t5\n",
				export(report, "type", "TXT", "delimiter", ";", "maxRow", "2", "valueType", "displayValue", "mode", "excel"));
		assertEquals("text/plain", shop.contentType);
		assertTrue(shop.disposition, shop.disposition.endsWith(".txt"));
	}

	@Test
	public void csvWritesEmptyNumbersAndDatesAsEmptyCells() throws Exception {
		String empty = shop.report(shop.view("empty", "select region, cast(null as double) a, cast(null as timestamp) t from sales"
				+ " where qty = 3", "region=地区,a=金额:DOUBLE,t=时间:DATETIME"));
		assertEquals("地区,金额,时间\n华东,,\n", export(empty, "type", "CSV", "delimiter", ","));
	}

	@Test
	public void csvOfTooManyRowsRunsTheViewsPrepareAndCleanUpStatements() throws Exception {
		String view = shop.view("prepared", "create table tmp_s as (select region, amount from sales) with data;\n"
				+ "select region, amount from tmp_s;\ndrop table tmp_s", "region=地区,amount=金额:DOUBLE");
		String prepared = shop.report(view);
		memoryRows("3");
		try {
			shop.call("ClientReportService", "setRowsPerPage", prepared, 2);
			assertEquals(5, shop.call("ClientReportService", "executeQuery", prepared));
			assertEquals("地区|金额\n华东|\"120.5\"\n华东|\"80.25\"\n华北|\"200.0\"\n",
					export(prepared, "type", "CSV", "delimiter", "|", "maxRow", "3"));
			// the clean-up dropped the table again, so the report runs again
			assertEquals(5, shop.call("ClientReportService", "executeQuery", prepared));
		} finally {
			memoryRows("1000");
		}
	}

	private static void memoryRows(String rows) {
		Map<String, String> config = new HashMap<String, String>();
		config.put("key", "MEMDB_MAXROW");
		config.put("value", rows);
		shop.call("ConfigClientService", "updateSystemConfigs", Arrays.asList(config));
	}

	@Test
	public void xlsHasTheParametersOfALayoutRowSideBySideThenTheGrid() throws Exception {
		HSSFSheet sheet = ShopReports.sheet(shop.post("vision/ExportServlet", "clientId", paramReport, "type", "EXCEL"));
		assertEquals("application/vnd.ms-excel", shop.contentType);
		assertEquals(Arrays.asList("地区参数", "华东", null, "最小数量", "1"), row(sheet, 0, 5));
		assertEquals(Arrays.asList("地区", "产品"), row(sheet, 2, 2));
		assertEquals(Arrays.asList("华东", "苹果"), row(sheet, 3, 2));
		assertEquals(Arrays.asList("华东", "香蕉"), row(sheet, 4, 2));
		assertEquals(4, sheet.getLastRowNum());
	}

	@Test
	public void xlsOfAReportWithAChartHasItsDataWithoutThePicture() throws Exception {
		String charted = shop.report(shop.view("charted", "select region, amount from sales", "region=地区,amount=金额:DOUBLE"));
		Map<String, Object> chart = new HashMap<String, Object>();
		chart.put("title", "金额");
		chart.put("width", "300");
		chart.put("height", "200");
		chart.put("showGridData", true);
		chart.put("xAxis", Arrays.asList(axis(shop.fields.get("region"), null)));
		chart.put("yAxis", Arrays.asList(axis(shop.fields.get("amount"), "Column")));
		shop.call("ClientReportService", "createChart", charted, chart);
		HSSFSheet sheet = ShopReports.sheet(shop.post("vision/ExportServlet", "clientId", charted, "type", "EXCEL", "chartAlign", "right"));
		assertEquals(Arrays.asList("华南", "99.0"), row(sheet, 6, 2));
		assertEquals(6, sheet.getLastRowNum());
		// the chart movie beside the page, as its style sheets (in an MHT export: the movie packed with it)
		assertTrue(((String) shop.call("ClientReportService", "getReportHTML", charted)).contains("<param value=\"charts/"));
	}

	@Test
	public void xlsOfAReportWithoutRowsMergingEqualCells() throws Exception {
		String none = shop.report(shop.view("none", "select region, product from sales where qty > 100", "region=地区,product=产品"));
		shop.call("ClientReportService", "setClientConfig", none, "{\"gridProp\":{\"mergeMaxCol\":2,\"mergeZ\":true,\"mergeH\":false}}");
		HSSFSheet sheet = ShopReports.sheet(shop.post("vision/ExportServlet", "clientId", none, "type", "EXCEL"));
		assertEquals(Arrays.asList("地区", "产品"), row(sheet, sheet.getLastRowNum(), 2));
	}

	private static Map<String, Object> axis(String id, String type) {
		Map<String, Object> axis = new HashMap<String, Object>();
		axis.put("id", id);
		axis.put("alias", id);
		axis.put("type", type);
		return axis;
	}

	private static java.util.List<String> row(HSSFSheet sheet, int row, int cells) {
		String[] values = new String[cells];
		for (int i = 0; i < cells; i++) {
			values[i] = ShopReports.cell(sheet, row, i);
		}
		return Arrays.asList(values);
	}

	@Test
	public void htmlOfTheMhtReplacesHeaderFunctionsWithArguments() throws Exception {
		shop.call("ClientReportService", "setClientConfig", paramReport,
				"{\"header\":\"地区 GetParamValue('地区参数') 制表 CurrentUserName()\",\"tail\":\"报表 CurrentReportName ()\"}");
		String html = (String) shop.call("ClientReportService", "getReportHTML", paramReport);
		assertTrue(html, html.contains("<div class='_reportHeader'>地区 华东 制表 admin</div>"));
		assertTrue(html, html.contains("<div class='_reportTail'>报表 新报表</div>"));
		// the MHT packs the page with the client's scripts, styles, images and chart movies
		MimeMultipart mht = (MimeMultipart) new MimeMessage(null, new ByteArrayInputStream(
				shop.post("vision/ExportServlet", "clientId", paramReport, "type", "MHT"))).getContent();
		assertEquals(19, mht.getCount());
		assertTrue(((String) mht.getBodyPart(0).getContent()).contains("地区 华东 制表 admin"));
		assertTrue(new String(mht.getBodyPart(6).getInputStream().readAllBytes(), "GBK").contains("\"宋体\"")); // base.css
	}

	@Test
	public void htmlOfTheMhtShowsCellValuesAsText() throws Exception {
		String marked = shop.report(shop.view("marked", "select '<无>' note from sales where qty = 3", "note=备注"));
		assertTrue(((String) shop.call("ClientReportService", "getReportHTML", marked)).contains(">&lt;无&gt;</td>"));
	}

	@Test
	public void aWrongRequestIsAnsweredWithAnAlertInGbk() throws Exception {
		assertEquals("<script>parent.alert('导出失败：导出类型错误', '导出失败');</script>",
				new String(shop.post("vision/ExportServlet", "clientId", report, "type", "PDF"), "GBK"));
		assertEquals("text/plain; charset=GBK", shop.contentType);
		assertEquals("<script>parent.alert('导出失败：要导出的报表不存在', '导出失败');</script>",
				new String(shop.post("vision/ExportServlet", "clientId", "nope", "type", "CSV"), "GBK"));
		assertNull(shop.call("ClientReportService", "getExportStatus"));
	}
}
