package com.galtanor.client.simplereport;

import static com.galtanor.client.simplereport.ReportShop.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.oltp.GaltaNorConfiguration;
import bof.oltp.GaltaNorModule;
import bof.sdk.RemoteException;

import com.galtanor.sdk.simplereport.NameValuePair;
import com.galtanor.sdk.simplereport.Report;

/**
 * The report jobs as the browser calls them (remote calls to ClientReportService) and through the SDK's Report,
 * on the orders of {@link ReportShop}.
 */
public class ClientReportServiceTest {

	private static final String S = "ClientReportService";

	private static TestServer server;

	private static ReportShop shop;

	/** The output parameter of the view's region parameter. */
	private static String region;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("ClientReportServiceTest");
		shop = new ReportShop(server.getUrl(), "reportshop");
		region = "OutputParameter." + shop.view + ".region";
	}

	@AfterClass
	public static void stop() throws Exception {
		shop.connector.close();
		server.stop();
	}

	private static Object call(String method, Object... args) {
		return shop.call(S, method, args);
	}

	/**
	 * Passes only on a RemoteException whose message holds the code; the AssertionError from
	 * fail() is not caught here, so a call that succeeds fails the test.
	 */
	private static void assertFails(String code, String method, Object... args) {
		try {
			call(method, args);
			fail(method + " should fail with " + code);
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(code));
		}
	}

	/** An ad-hoc report on the view with all regions and the given rows per page. */
	private static String allOrders(int rowsPerPage) {
		// An empty region value selects all regions.
		String c = shop.open("MEM." + shop.view);
		call("setParamValue", c, region, "", "");
		call("setRowsPerPage", c, rowsPerPage);
		return c;
	}

	@Test
	public void designSaveReopenOverwriteCloneAndDelete() {
		String c = ((JSONObject) call("createSimpleReport")).getString("clientId");
		JSONArray init = (JSONArray) call("initFromBizView", c, shop.view, true);
		assertEquals("TEXT_BUSINESS_VIEW", init.get(4));
		call("addNewParam", c, region, "Region");
		Map<String, String> f = shop.fields(c);
		call("removeField", c, f.get("odate"));
		call("swapFields", c, list(f.get("product"), f.get("region"), f.get("qty"), f.get("price")));
		call("setLayout", c, "L1");
		call("setFieldAggregate", c, f.get("qty"), "SUM");
		call("setParamValue", c, region, "south", "South");
		// Summing qty collapses the south rows into one row per product.
		assertEquals(3, call("executeQuery", c));
		List<String> sums = list("apple|south|30|1.50", "pear|south|38|3.00", "plum|south|46|4.50");
		assertEquals(sums, shop.page(c, 0));
		String id = (String) call("saveAs", c, "r1", "Report One", "first", "DEFAULT_TREENODE");

		String c2 = shop.open(id);
		JSONObject bean = (JSONObject) call("getReportBean", c2);
		assertEquals("Report One", bean.get("alias"));
		assertEquals("L1", bean.get("layout"));
		call("executeQuery", c2);
		assertEquals(sums, shop.page(c2, 0));
		String id2 = (String) call("saveAs", c2, "r2", "Report Two", "second", "DEFAULT_TREENODE");
		assertNotEquals(id, id2);
		call("setLayout", c2, "L2");
		call("overwriteQuery", c2, id, "new desc");
		bean = (JSONObject) call("getReportBean", shop.open(id));
		assertEquals("L2", bean.get("layout"));
		assertEquals("new desc", bean.get("desc"));

		String stored = (String) call("cloneQuery", c2, "DEFAULT_TREENODE", "r3", "Stored", "");
		JSONObject view = (JSONObject) call("openQuery", stored);
		assertEquals("STORED_REPORT", view.getJSONObject("reportBean").get("reportType"));
		// A cloned report is stored, and its parameter panel is disabled.
		assertEquals(Boolean.TRUE, view.get("parameterPanelDisable"));
		call("deleteReportById", id2);
		assertFails("REPORT_NOT_EXIST", "openQuery", id2);
		assertFails("REPORT_CLIENT_ERROR", "executeQuery", "no client");
	}

	@Test
	public void pagesComeFromTheMemoryTableAndEmptyResultsToo() {
		// 18 rows at 4 per page make pages 0 to 4; page 4 holds the last 18 - 16 = 2 rows and page
		// 5 is empty.
		String c = allOrders(4);
		assertEquals(18, call("executeQuery", c));
		assertEquals(18, call("getTotalRows", c));
		assertEquals(list("2", "4", "6", "8"), shop.column(c, 0, 2));
		assertEquals(list("34", "36"), shop.column(c, 4, 2));
		assertEquals(list(), shop.column(c, 5, 2));
		call("setRowsPerPage", c, 1);
		call("executeQuery", c);
		// At 1 row per page, page 17 is the 18th and last row.
		assertEquals(list("36"), shop.column(c, 17, 2));
		call("setParamValue", c, region, "west", "West");
		assertEquals(0, call("executeQuery", c));
		assertEquals(list(), shop.page(c, 0));
		// A value containing a quote still runs and matches nothing instead of failing.
		call("setParamValue", c, region, "north's", "North's");
		assertEquals(0, call("executeQuery", c));
	}

	@Test
	public void sortFiltersAndDistinctValues() {
		String c = allOrders(100);
		Map<String, String> f = shop.fields(c);
		call("setOrderByType", c, f.get("qty"), "DESC");
		call("executeQuery", c);
		assertEquals("DESC", call("getOrderByType", c, f.get("qty")));
		assertEquals(list("36", "34"), shop.column(c, 0, 2).subList(0, 2));
		call("setOrderByType", c, f.get("qty"), "NONE");

		call("setAutoCondition", c, f.get("product"), "=", "pear");
		assertEquals(6, call("executeQuery", c));
		call("removeAutoCondition", c, f.get("product"));
		call("setAutoCondition", c, f.get("product"), "=", "");
		// An empty value is still a condition and matches no row; read back, it comes with
		// groupType OR.
		assertEquals(0, call("executeQuery", c));
		JSONObject empty = (JSONObject) call("getAutoConditon", c, f.get("product"));
		assertEquals(list("=", "", "OR"), list(empty.getString("operator1"), empty.getString("value1"), empty.getString("groupType")));
		call("removeAutoCondition", c, f.get("product"));

		String[] groups = { "AND", "OR", "NOT_AND", "NOT_OR" };
		// The qty values are the even numbers 2 to 36, so "> 10" with "< 20" keeps 12, 14, 16 and
		// 18: AND gives 4 rows, OR gives all 18, NOT_AND gives 18 - 4 = 14, and NOT_OR gives 0.
		int[] rows = { 4, 18, 14, 0 };
		for (int i = 0; i < groups.length; i++) {
			JSONObject filter = new JSONObject("{\"fieldId\":\"" + f.get("qty") + "\",\"operator1\":\">\",\"value1\":\"10\",\"groupType\":\""
					+ groups[i] + "\",\"operator2\":\"<\",\"value2\":\"20\"}");
			assertEquals(Boolean.TRUE, call("setCustomCondition", c, filter));
			assertEquals(groups[i], rows[i], call("executeQuery", c));
			JSONObject back = (JSONObject) call("getAutoConditon", c, f.get("qty"));
			assertEquals(list(">", "10", groups[i], "<", "20"), list(back.getString("operator1"), back.getString("value1"),
					back.getString("groupType"), back.getString("operator2"), back.getString("value2")));
		}
		call("removeAutoCondition", c, f.get("qty"));
		call("executeQuery", c);
		assertEquals("[[\"apple\",\"apple\"],[\"pear\",\"pear\"],[\"plum\",\"plum\"]]",
				call("getFieldDistinctValues", c, f.get("product")).toString());
		// Asking for 2 values returns those 2 plus a third entry marking that more exist.
		JSONArray two = (JSONArray) call("getFieldUniqueValues", c, f.get("region"), 2);
		assertEquals(3, two.length());
		assertEquals("更多……", two.getJSONArray(2).getString(0));
	}

	@Test
	public void aFilterGroupWithAGroupBeforeItsConditionsReadsThemAllBack() {
		String c = allOrders(100);
		String qty = shop.fields(c).get("qty");
		call("setCustomCondition", c, new JSONObject("{\"fieldId\":\"" + qty + "\",\"operator1\":\">\",\"value1\":\"10\",\"groupType\":\"AND\","
				+ "\"operator2\":\"<\",\"value2\":\"20\"}"));
		String id = (String) call("saveAs", c, "nested", "Nested", "", "DEFAULT_TREENODE");
		String xml = (String) shop.call("CatalogService", "exportResources", list(id));
		// This puts an empty OR group straight after the AND group's opening tag, ahead of its two
		// conditions; reading back must still find both.
		shop.call("CatalogService", "importResources", xml.replace("type=\"AND\">", "type=\"AND\"><condition-group type=\"OR\"/>"));
		JSONObject back = (JSONObject) call("getAutoConditon", shop.open(id), qty);
		assertEquals(list(">", "<"), list(back.getString("operator1"), back.getString("operator2")));
	}

	@Test
	public void parametersWithCandidatesDefaultsTreesAndCascades() {
		// Drops the first three characters of the data source id to form the name used in
		// ^P_PARAM^ references.
		String ds = shop.ds.substring(3);
		shop.param("rtree", "STRING", "DROPDOWNTREE", "SQL", "select code, name, parent from region", "SQL",
				"select code, name from region where code='all'", false);
		shop.param("prod", "STRING", "COMBOBOX", "CONSTLIST", "[[\"apple\",\"Apple\"],[\"pear\",\"Pear\"],[\"plum\",\"Plum\"]]",
				"CONSTLIST", "[[\"pear\",\"Pear\"]]", true);
		shop.param("rprod", "STRING", "COMBOBOX", "SQL", "select distinct product as code, product as name from orders where region = ^P_PARAM."
				+ ds + ".rtree^", "SQL", "", false);
		shop.param("minprice", "INTEGER", "TEXTINPUT", "SQL", "", "SQL", "select 0 as code, '0' as name from region where code='all'", false);
		// A clause in {[ ]} is dropped when its parameter is empty, so rprod with no value does
		// not filter, while minprice has no brackets and must be set.
		String view = shop.textView("select region, product, qty from orders where {[region = ^P_PARAM." + ds + ".rtree^]} and "
				+ "{[product in (^P_PARAM." + ds + ".prod^)]} and {[product = ^P_PARAM." + ds + ".rprod^]} and price >= ^P_PARAM." + ds + ".minprice^");
		JSONObject v = (JSONObject) call("openQuery", "MEM." + view);
		String c = v.getString("clientId"), panel = v.getString("parameterPanelId"), p = "OutputParameter." + view + ".";
		List<String> defaults = new ArrayList<String>();
		JSONArray params = v.getJSONObject("reportBean").getJSONArray("params");
		for (int i = 0; i < params.length(); i++) {
			defaults.add(params.getJSONObject(i).getString("value") + "/" + params.getJSONObject(i).getString("displayValue"));
		}
		assertEquals(list("all/All", "pear/Pear", "/", "0/0"), defaults);
		assertEquals("[[\"all\",\"All\",\"true\"]]", shop.call("ParameterPanelService", "getParamRootValue", panel, p + "rtree").toString());
		assertEquals("[[\"north\",\"North\",\"false\"],[\"south\",\"South\",\"false\"],[\"east\",\"East\",\"false\"]]",
				shop.call("ParameterPanelService", "getParamChildValue", panel, p + "rtree", "parent", "all").toString());
		assertEquals("[[\"north\",\"North\"],[\"south\",\"South\"]]",
				shop.call("ParameterPanelService", "searchTreeParamValueByKeyword", panel, p + "rtree", "parent", "o").toString());
		assertEquals(3, ((JSONArray) call("getParamStandbyValue", c, p + "prod")).length());
		// rprod's candidate SQL refers to rtree, so rprod is listed as depending on rtree.
		assertEquals("[\"" + p + "rprod\"]", call("getRelatedOutputParameterIdList", c, p + "rtree").toString());

		call("setParamValue", c, p + "rtree", "north", "North");
		call("setParamValue", c, p + "prod", "pear,plum", "Pear,Plum");
		call("setParamValue", c, p + "minprice", "4", "4");
		assertEquals(2, call("executeQuery", c));
		// Only north plum rows have price at least 4.
		assertEquals(list("north|plum|10", "north|plum|12"), shop.page(c, 0));
		call("setParamValue", c, p + "minprice", "", "");
		// Clearing the unbracketed minprice makes the query fail instead of dropping the clause.
		assertFails("EXPR_PARAME_NULL_VALUE", "executeQuery", c);
		assertFails("REPORT_PARAM_NOT_EXIST", "setParamValue", c, p + "nosuch", "1", "1");
		try {
			// prod is a combobox, not a tree, so asking for its tree root is a type error.
			shop.call("ParameterPanelService", "getParamRootValue", panel, p + "prod");
			fail();
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("PARAM_TYPE_ERROR"));
		}
	}

	@Test
	public void subtotalsAndTheGrandTotal() {
		String c = allOrders(100);
		Map<String, String> f = shop.fields(c);
		call("removeField", c, f.get("odate"));
		JSONObject setting = new JSONObject("{\"subtotal\":true,\"total\":true,\"showdetail\":true,\"subtotalEveryLevel\":true,"
				+ "\"subtotalDesc\":\"Sub\",\"totalDesc\":\"Total\",\"XAxis\":[\"" + f.get("region") + "\",\"" + f.get("product")
				+ "\"],\"YAxis\":[{\"id\":\"" + f.get("qty") + "\",\"type\":\"SUM\"},{\"id\":\"" + f.get("price") + "\",\"type\":\"AVG\"}]}");
		call("updateSubtotalSetting", c, setting);
		call("executeQuery", c);
		List<String> page = shop.page(c, 0);
		// There are 18 detail rows, 9 product subtotals (3 regions times 3 products), 3 region
		// subtotals and 1 grand total, so the grand total sits at index 30.
		assertEquals(18 + 9 + 3 + 1, page.size());
		// Each region has 2 rows per product; the subtotal adds qty 2 + 4 = 6 and averages the
		// price.
		assertEquals(list("north|apple|2|1.50", "north|apple|4|1.50", "north|apple Sub|6|1.50"), page.subList(0, 3));
		// Each of the 3 north products takes 2 detail rows and 1 subtotal row, so the north
		// subtotal comes after 9 rows.
		assertEquals("north Sub|north Sub|42|3.00", page.get(9));
		assertEquals("Total|Total|342|3.00", page.get(30));

		setting.put("showdetail", false);
		setting.put("subtotalEveryLevel", false);
		setting.put("totalFirst", true);
		call("updateSubtotalSetting", c, setting);
		call("executeQuery", c);
		page = shop.page(c, 0);
		// With details and per-level subtotals off, only the 9 product subtotals and the grand
		// total remain, and totalFirst puts the total on top.
		assertEquals(10, page.size());
		assertEquals(list("Total|Total|342|3.00", "north|apple Sub|6|1.50"), page.subList(0, 2));
		assertEquals("east|plum Sub|70|4.50", page.get(9));
	}

	@Test
	public void htmlKeepsTheUsersValuesAndFillsHeaderFunctions() {
		String c = shop.open("MEM." + shop.view);
		Map<String, String> f = shop.fields(c);
		StringBuilder props = new StringBuilder();
		for (String id : f.values()) { // qty hidden
			props.append(",\"").append(id).append("\":{\"width\":50,\"align\":\"left\",\"visible\":").append(!id.equals(f.get("qty"))).append('}');
		}
		call("setClientConfig", c, "{\"header\":\"CurrentReportName() in GetParamValue('region')\",\"tail\":\"by CurrentUserID()\","
				+ "\"gridProp\":{\"fieldProps\":{" + props.substring(1) + "}}}");
		call("setParamValue", c, region, "east", "East");
		call("setRowsPerPage", c, 4);
		call("executeQuery", c);
		String html = (String) call("getReportHTML", c);
		// The header functions are filled in: the unsaved report's default name and the display
		// value of the region parameter.
		assertTrue(html.contains("_reportHeader'>新报表 in East</div>"));
		assertTrue(html.contains("_reportTail'>by ADMIN</div>"));
		assertTrue(html.contains("value='East'"));
		// 6 east rows at 4 per page make two pages, so two content blocks.
		assertEquals(2, html.split("_contentDiv").length - 1);
		assertTrue(html.contains("<td align='left' style='display:none'>26</td>")); // hidden as its header
		assertEquals("East", call("getFunctionValue", c, "GetParamValue('region')"));
		assertEquals(6, call("executeQuery", c));
		assertEquals("east", shop.column(c, 0, 0).get(0));

		String id = (String) call("saveAs", c, "rh", "Html", "", "DEFAULT_TREENODE");
		JSONArray open = (JSONArray) call("openReportHTML", id);
		assertTrue(open.getString(1).startsWith("<TABLE id='_baseGrid'"));
		// An empty client id fails as a missing report.
		assertFails("REPORT_NOT_EXIST", "getFunctionValue", "", "currentreportname");
	}

	@Test
	public void jumpRulesMatchAndColumnsPassToAnotherReport() {
		String c = allOrders(3);
		String matchView = "<m><match type=\"businessview\"><matchItem id=\"" + shop.view + "\"/></match></m>";
		String matchOther = "<m><match type=\"datasource\"><matchItem id=\"DS.other\"/></match></m>";
		String rule = (String) call("createJumpRule", "toDetail", "", matchView, "{}", "{}", "JUMPRULE", "JUMPRULES");
		call("createJumpRule", "other", "", matchOther, "{}", "{}", "JUMPRULE", "JUMPRULES");
		call("createJumpRule", "macro", "", matchView, "{}", "alert(1)", "MACROS", "MACROS");
		// Only rules matching this report's business view are listed; "other" matches a data
		// source instead. The TreeSet in names() makes the order irrelevant.
		assertEquals("[macro, toDetail]", names((JSONArray) call("getJumpRules", c)));
		call("updateJumpRule", rule, "toDetail2", "", matchOther, "{}", "{}");
		assertEquals("toDetail2", ((JSONObject) call("getJumpRule", rule)).get("alias"));
		// After the update, toDetail2 matches the data source, so it drops out of this report's
		// list.
		assertEquals("[macro]", names((JSONArray) call("getJumpRules", c)));
		assertFails("ELEMENT_NOT_FOUND", "createJumpRule", "x", "", matchView, "{}", "{}", "JUMPRULE", "NOSUCH");

		String dest = allOrders(3);
		call("setParamValue", c, region, "north", "North");
		call("setParamValue", dest, region, "north", "North");
		call("executeQuery", dest);
		Map<String, String> f = shop.fields(c);
		// The destination's rows come out with a Price column added after its own columns.
		call("saveColJumpData", c, dest, list(f.get("qty")), list(f.get("qty")), Arrays.asList(list(f.get("price"), "Price")));
		assertEquals(list("north|apple|2|1.50|2024-01-10|1.50", "north|apple|4|1.50|2024-01-11|1.50",
				"north|pear|6|3.00|2024-01-10|3.00"), shop.page(dest, 0));
		// Reports the rows per page set in allOrders.
		assertEquals(3, call("getQueryDefaultRows", c));
		// Source and destination field lists of different lengths are rejected.
		assertFails("PARAM_VALUE_ERROR", "saveColJumpData", c, dest, list(f.get("qty"), f.get("price")), list(f.get("qty")),
				new ArrayList<Object>());
	}

	private static String names(JSONArray rules) {
		TreeSet<String> names = new TreeSet<String>();
		for (int i = 0; i < rules.length(); i++) {
			names.add(rules.getJSONObject(i).getString("name"));
		}
		return names.toString();
	}

	@Test
	public void aDumpedPageIsReplayedAsAStoredReport() {
		String c = shop.open("MEM." + shop.view);
		call("setParamValue", c, region, "south", "South");
		call("setRowsPerPage", c, 4);
		String c2 = shop.open((String) call("saveAs", c, "rd", "Dumped", "", "DEFAULT_TREENODE"));
		String stored = (String) call("cloneQuery", c2, "DEFAULT_TREENODE", "rds", "Snapshot", "");
		assertEquals(6, call("executeQuery", c2));
		// The dump keeps only the current page, so the stored report holds the first 4 of the 6
		// south rows and no second page.
		call("dump", c2, stored);
		String s = shop.open(stored);
		assertEquals(4, call("executeQuery", s));
		assertEquals(list("14", "16", "18", "20"), shop.column(s, 0, 2));
		assertEquals(list(), shop.column(s, 1, 2));
		assertEquals(4, call("getTotalRows", s));
		String html = (String) call("getReportHTML", s);
		assertTrue(html.contains(">20</td>"));
	}

	/**
	 * Guards adding the ORDERS table to the data source so it happens only once, however many
	 * views are built.
	 */
	private static boolean ordersAdded;

	/** A visual business view on the ORDERS table with calculated fields (name, type, expression, built in SQL or not). */
	private static String calcView(String... calcs) {
		String b = "BusinessViewService", table = "FIELD." + shop.ds.substring(3) + ".PUBLIC.ORDERS.";
		if (!ordersAdded) {
			JSONArray tables = (JSONArray) shop.call("DataSourceService", "getAllJDBCTables", shop.ds, "PUBLIC");
			JSONArray orders = new JSONArray();
			for (int i = 0; i < tables.length(); i++) {
				if (tables.getJSONObject(i).getString("name").equals("ORDERS")) {
					orders.put(tables.getJSONObject(i));
				}
			}
			shop.call("DataSourceService", "addTables", shop.ds, orders);
			ordersAdded = true;
		}
		JSONArray created = (JSONArray) shop.call(b, "createBusinessView", shop.ds, false);
		String client = created.getString(0), query = created.getJSONObject(1).getString("id");
		for (String column : list("REGION", "PRODUCT", "QTY", "PRICE")) {
			shop.call(b, "createSelectField", client, query, table + column);
		}
		// The calcs are read in groups of four: name, type, expression and whether it is built in
		// SQL; ^C_ references get the table's field prefix.
		for (int i = 0; i < calcs.length; i += 4) {
			String id = (String) shop.call(b, "createBusinessViewCalcField", client, calcs[i], calcs[i], calcs[i + 1], "", "",
					calcs[i + 2].replace("^C_", "^C_" + table), "", "AUTO", Boolean.valueOf(calcs[i + 3]));
			shop.call(b, "createSelectField", client, query, id);
		}
		// nanoTime keeps the saved names of repeated views apart.
		return (String) shop.call(b, "saveAs", client, "DEFAULT_TREENODE", "calc" + System.nanoTime(), "Calc", "");
	}

	@Test
	public void calculatedColumnsInSqlAndInMemory() {
		String c = shop.open("MEM." + calcView("total", "DOUBLE", "(^C_QTY^+^C_PRICE^)*2", "true", "no", "STRING",
				"'No.'+ROWINDEX()", "false", "n", "INTEGER", "ROWNUMBER()+1", "false", "blank", "STRING", "", "false"));
		call("setRowsPerPage", c, 4);
		assertEquals(18, call("executeQuery", c));
		// total is (qty + price) * 2, for example (2 + 1.50) * 2 = 7.00; the empty expression
		// yields null.
		assertEquals(list("north|apple|2|1.50|7.00|No.0|1|null", "north|apple|4|1.50|11.00|No.1|2|null"), shop.page(c, 0).subList(0, 2));
		// ROWINDEX() restarts on each page, so page 1 starts again at No.0.
		assertEquals(list("No.0", "No.1", "No.2", "No.3"), shop.column(c, 1, 5));
		// ROWNUMBER() counts across pages: page 1 holds the 5th to 8th rows, 0-based 4 to 7, and
		// +1 gives 5 to 8.
		assertEquals(list("5", "6", "7", "8"), shop.column(c, 1, 6));
		// A condition on a field computed in memory rather than in SQL is refused, and the call
		// returns FALSE.
		assertEquals(Boolean.FALSE, call("setCustomCondition", c, new JSONObject("{\"fieldId\":\"" + shop.fields(c).get("no")
				+ "\",\"operator1\":\"=\",\"value1\":\"No.1\",\"groupType\":\"AND\"}")));

		String fieldsInMemory = shop.open("MEM." + calcView("sum", "DOUBLE", "(^C_QTY^+^C_PRICE^)*2", "false"));
		call("executeQuery", fieldsInMemory);
		// The same expression kept out of SQL cannot be parsed when the page is read.
		assertFails("EXPR_PARSE_ERROR", "getReportData", fieldsInMemory, 0);
	}

	@Test
	public void gridDataFiltersOfTheConfigurationChangeThePrintedPage() {
		String c = allOrders(5);
		Map<String, String> f = shop.fields(c);
		call("removeField", c, f.get("odate"));
		call("removeField", c, f.get("price"));
		call("setFieldAggregate", c, f.get("qty"), "SUM");
		call("saveAs", c, "cross", "月度余额分析报表", "", "DEFAULT_TREENODE");
		call("executeQuery", c);
		GaltaNorConfiguration configuration = GaltaNorModule.getInstance().getConfiguration();
		List<String> chain = configuration.getGridDataFilterChain();
		// The chain is global configuration, so it is restored in finally; the unknown filter
		// class must not stop the HTML being built.
		configuration.setGridDataFilterChain(list("com.galtanor.querydata.CrossTableDataFilterIgnoreFirstRow", "no.such.Filter"));
		try {
			String html = (String) call("getReportHTML", c);
			assertTrue(html.contains(">north</td><td align='left' style=''></td><td align='left' style=''>apple:;pear:14;plum:22;</td>"));
		} finally {
			configuration.setGridDataFilterChain(chain);
		}
		// With the chain restored, the cross-table cells no longer appear.
		assertFalse(((String) call("getReportHTML", c)).contains("apple:"));
	}

	@Test
	public void mistakesInTheDesignLeaveTheReportUsable() {
		String ds = shop.ds.substring(3);
		shop.param("fparam", "STRING", "COMBOBOX", "FUNC", "NoSuchFunction", "FUNC", "NoSuchFunction", false);
		String view = shop.textView("select region from orders where {[region = ^P_PARAM." + ds + ".fparam^]}");
		// The clause using the parameter with an unknown function is bracketed, so it is dropped
		// and all 18 rows come back.
		assertEquals(18, call("executeQuery", shop.open("MEM." + view)));

		String c = allOrders(100);
		Map<String, String> f = shop.fields(c);
		call("removeField", c, f.get("odate"));
		// An unknown field id fails, and afterwards the real field can still be added and removed.
		assertFails("FIELD_UNKNOWN_TYPE", "createReportField", c, "nosuch");
		call("createReportField", c, f.get("odate"));
		call("removeField", c, f.get("odate"));
		assertFalse(shop.fields(c).containsKey("odate"));
	}

	@Test
	public void theSdkReportOpensRunsSavesClonesAndDumps() throws Exception {
		String c = shop.open("MEM." + shop.view);
		call("setRowsPerPage", c, 4);
		String id = (String) call("saveAs", c, "sdk", "SdkReport", "", "DEFAULT_TREENODE");
		Report report = new Report(shop.connector);
		report.open(id);
		assertEquals("SdkReport", report.getCurrentReportName());
		assertEquals(4, report.getRowsPerPage());
		List<String> names = new ArrayList<String>();
		for (NameValuePair pair : report.getParamStandbyValue(region)) {
			names.add(pair.getName() + "=" + pair.getValue());
		}
		assertEquals(list("North=north", "South=south", "East=east"), names);
		report.setParamValue(region, "south", "South");
		// The argument becomes the rows per page, and updateQuery saves it, so reopening shows 2.
		assertEquals(6, report.execute(2));
		report.updateQuery();
		String stored = report.cloneQuery("sdkclone", "DEFAULT_TREENODE", "SdkClone", "");
		report.dump(stored);
		Report again = new Report(shop.connector);
		again.open(id);
		assertEquals(2, again.getRowsPerPage());
		Report snapshot = new Report(shop.connector);
		snapshot.open(stored);
		// The snapshot was dumped at 2 rows per page, so it returns 2 rows whatever page size is
		// asked for.
		assertEquals(2, snapshot.execute(10));
		try {
			new Report(shop.connector).open("nosuch");
			fail();
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("REPORT_NOT_EXIST"));
		}
	}
}
