package com.galtanor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import bof.framework.TestServer;

import com.galtanor.ShopReports;

/**
 * Charts of an open report made, changed and removed by remote calls, and their FusionCharts XML read from the
 * servlet as the Flash movie asks for it.
 */
public class GetFusionChartXmlTest {

	private static TestServer server;

	private static ShopReports shop;

	/**
	 * Field ids for the view's columns, looked up by column name.
	 */
	private static String report, region, product, amount, qty;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("GetFusionChartXmlTest");
		shop = new ShopReports(server.getUrl(), "chartshop");
		// Columns are given as column=label, with a value type after ':' where it is not a string.
		report = shop.report(shop.view("sales", "select region, product, amount, qty from sales",
				"region=地区,product=产品,amount=金额:DOUBLE,qty=数量:INTEGER"));
		region = shop.fields.get("region");
		product = shop.fields.get("product");
		amount = shop.fields.get("amount");
		qty = shop.fields.get("qty");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static Map<String, Object> chart(String title, boolean gridData, List<?> x, List<?> y) {
		Map<String, Object> chart = new HashMap<String, Object>();
		chart.put("title", title);
		chart.put("width", "400");
		chart.put("height", "300");
		chart.put("showGridData", gridData);
		chart.put("xAxis", x);
		chart.put("yAxis", y);
		return chart;
	}

	private static Map<String, Object> axis(String id, String type, String setting) {
		Map<String, Object> axis = new HashMap<String, Object>();
		axis.put("id", id);
		axis.put("alias", id);
		axis.put("type", type);
		axis.put("setting", setting);
		return axis;
	}

	private static String create(Map<String, Object> chart) {
		return (String) shop.call("ClientReportService", "createChart", report, chart);
	}

	/** The chart's XML, read in the charset that the answer declares. */
	private static Element xml(String chartId) throws Exception {
		return xml(report, chartId);
	}

	private static Element xml(String clientId, String chartId) throws Exception {
		// Parameters are posted as name, value pairs.
		byte[] bytes = shop.post("vision/GetFusionChartXml", "clientId", clientId, "chartId", chartId, "pageIndex", "0");
		// Java's "Unicode" charset is UTF-16 with a byte-order mark; the bytes are decoded with
		// the same name before parsing.
		assertEquals("text/xml;charset=Unicode", shop.contentType);
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new java.io.StringReader(new String(bytes, "Unicode")))).getDocumentElement();
	}

	private static List<String> attributes(Element root, String tag, String attribute) {
		List<String> values = new ArrayList<String>();
		NodeList nodes = root.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			values.add(((Element) nodes.item(i)).getAttribute(attribute));
		}
		return values;
	}

	@Test
	public void multiSeriesChartHasACategoryPerRowAndADatasetPerValueAxis() throws Exception {
		Element xml = xml(create(chart("销售", true, Arrays.asList(axis(region, null, null), axis(product, null, null)),
				Arrays.asList(axis(amount, "Column", null), axis(qty, "DYRight", null)))));
		assertEquals("销售", xml.getAttribute("caption"));
		// Two x axes join their values with "_" per row; the comma in "橙子, 大" stays inside one
		// label.
		assertEquals(Arrays.asList("华东_苹果", "华东_香蕉", "华北_苹果", "华北_橙子, 大", "华南_香蕉"), attributes(xml, "category", "label"));
		assertEquals(Arrays.asList("金额", "数量"), attributes(xml, "dataset", "seriesName"));
		assertEquals(Arrays.asList("Column", "DYRight"), attributes(xml, "dataset", "renderAs"));
		// Values run dataset by dataset: five amounts, then five quantities; doubles keep ".0",
		// integers have no point.
		assertEquals(Arrays.asList("120.5", "80.25", "200.0", "55.5", "99.0", "3", "5", "8", "2", "4"), attributes(xml, "set", "value"));
	}

	@Test
	public void clickLinksOfLongCategoriesStayOnOneLine() throws Exception {
		// The long label checks that a click link is not broken across lines.
		String longer = shop.report(shop.view("longer", "select '二零零八年第一季度华东地区新鲜水果零售与批发销售统计之' || product label, qty from sales",
				"label=分类,qty=数量:INTEGER"));
		Map<String, Object> chart = chart("点击", true, Arrays.asList(axis(shop.fields.get("label"), null, null)),
				Arrays.asList(axis(shop.fields.get("qty"), "Column", null)));
		chart.put("clickEvent", true);
		List<String> links = attributes(xml(longer, (String) shop.call("ClientReportService", "createChart", longer, chart)), "set", "link");
		// One link per row.
		assertEquals(5, links.size());
		for (String link : links) {
			assertTrue(link, link.startsWith("javaScript:doChartSeriesClick(") && !link.contains("\n"));
		}
	}

	@Test
	public void pieAndGaugeChartsOfAllRowsOrTheFirstRow() throws Exception {
		// Two rows per page; finally sets 100 again so the other tests, in any order, see every
		// row.
		shop.call("ClientReportService", "setRowsPerPage", report, 2);
		shop.call("ClientReportService", "executeQuery", report);
		try {
			// not the page's rows: the chart runs the report again for all rows
			Element pie = xml(create(chart("饼", false, Arrays.asList(axis(region, null, null)), Arrays.asList(axis(amount, "Pie3D", null)))));
			// Five labels though the page holds two; one slice per row, repeated regions not
			// grouped.
			assertEquals(Arrays.asList("华东", "华东", "华北", "华北", "华南"), attributes(pie, "set", "label"));
			assertEquals(Arrays.asList("120.5", "80.25", "200.0", "55.5", "99.0"), attributes(pie, "set", "value"));
		} finally {
			shop.call("ClientReportService", "setRowsPerPage", report, 100);
			shop.call("ClientReportService", "executeQuery", report);
		}
		// Two ranges, 0 to 100 and 100 to 300.
		String setting = "{\"angle\":180,\"majorTMNumber\":5,\"decimals\":1,\"ranges\":[{\"lower\":0,\"upper\":100,\"color\":\"FF0000\"},"
				+ "{\"lower\":100,\"upper\":300,\"color\":\"00FF00\"}]}";
		// The limits come from the ranges, 0 and 300; the dial shows the first row's amount.
		Element gauge = xml(create(chart("仪表", true, Arrays.asList(axis(region, null, null)), Arrays.asList(axis(amount, "Gauge", setting)))));
		assertEquals("300.0", gauge.getAttribute("upperLimit"));
		assertEquals("0.0", gauge.getAttribute("lowerLimit"));
		assertEquals("180", gauge.getAttribute("gaugeScaleAngle"));
		assertEquals("5", gauge.getAttribute("majorTMNumber"));
		assertEquals(Arrays.asList("FF0000", "00FF00"), attributes(gauge, "color", "code"));
		assertEquals(Arrays.asList("120.5"), attributes(gauge, "dial", "value"));
	}

	@Test
	public void mapChartGroupsTheRowsByMapArea() throws Exception {
		// The last argument matches region values; 华南 has no area, so only east and north become
		// entities.
		shop.call("MapAreaService", "createMapArea", "china", "中国", "", "China.swf", "600", "400", "");
		shop.call("MapAreaService", "createMapArea", "east", "华东区", "china", "", "100", "100", "华东");
		shop.call("MapAreaService", "createMapArea", "north", "华北区", "china", "", "100", "100", "华北");
		Map<String, Object> range = new HashMap<String, Object>();
		range.put("id", amount);
		range.put("alias", "金额");
		// Each range is lower,upper,label,color; ranges are split by ';'.
		range.put("define", "0,150,低,FF0000;150,300,高,00FF00");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", "china");
		map.put("currentId", "");
		map.put("colorRange", amount);
		map.put("extColorRanges", Arrays.asList(range));
		Map<String, Object> chart = chart("地图", true, Arrays.asList(axis(region, null, null)), Arrays.asList(axis(amount, "Map", null)));
		chart.put("mapSetting", map);
		Element xml = xml(create(chart));
		assertEquals("map", xml.getTagName());
		assertEquals(Arrays.asList("低", "高"), attributes(xml, "color", "displayValue"));
		List<String> entities = attributes(xml, "entity", "id");
		assertEquals(2, entities.size());
		assertTrue(entities.containsAll(Arrays.asList("east", "north")));
		// Four rows fall in 华东 and 华北; the 华南 row has no area and is left out.
		assertEquals(4, xml.getElementsByTagName("msr").getLength());
	}

	@Test
	public void aChangedChartIsDrawnAnewAndARemovedOneAnswersAnErrorChart() throws Exception {
		String id = create(chart("旧", true, Arrays.asList(axis(region, null, null)), Arrays.asList(axis(qty, "Line", null))));
		// The changed chart keeps its id.
		shop.call("ClientReportService", "updateChart", report, id,
				chart("新", true, Arrays.asList(axis(product, null, null)), Arrays.asList(axis(qty, "Pie2D", null))));
		Element xml = xml(id);
		assertEquals("新", xml.getAttribute("caption"));
		assertEquals(Arrays.asList("苹果", "香蕉", "苹果", "橙子, 大", "香蕉"), attributes(xml, "set", "label"));
		shop.call("ClientReportService", "removeChart", report, id);
		// A removed chart answers a chart whose caption carries the error; line breaks are removed
		// before comparing.
		assertEquals("错误：bof.BOFException查询对象不存在", xml(id).getAttribute("caption").replace("\r", "").replace("\n", ""));
		// An unknown client id also answers an error chart.
		assertTrue(xml("x").getAttribute("caption").startsWith("错误："));
	}
}
