package bof.oltp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;

/**
 * A data source, a business view and a report made by remote calls as the browser makes them, exported with the
 * resources they depend on through the catalog tree's export entry (CatalogService.exportResources), and imported
 * into a new repository through its import entry.
 */
public class GaltaNorExporterTest {

	private static final String DS = "DS.exportshop";

	private static String view;

	private static String report;

	private static String rule;

	/** What the browser is told the report depends on. */
	private static List<String> referenced = new ArrayList<String>();

	private static String exported;

	private static TestServer target;

	private static ClientConnector admin;

	@BeforeClass
	public static void exportAndImportIntoANewRepository() throws Exception {
		// The named in-memory database outlives this closed connection and the source server, so
		// the report imported into the target still reads these rows.
		Connection shop = DriverManager.getConnection("jdbc:hsqldb:mem:exportshop", "SA", "");
		Statement stmt = shop.createStatement();
		stmt.execute("create table orders(id int, customer varchar(20), amount double)");
		// Three rows, the count executeQuery must return after import; only Bob's row is checked
		// by name.
		stmt.execute("insert into orders values(1,'Ann',10.5),(2,'Bob',20),(3,'Ann',7.25)");
		shop.close();

		TestServer server = TestServer.start("ExportSource");
		try {
			ClientConnector browser = server.open("admin", "manager");
			createDataSource(browser, "exportshop");
			// createBusinessView answers an array whose first element is the client id of the open
			// view.
			String clientId = ((JSONArray) call(browser, "BusinessViewService", "createBusinessView", DS, true)).getString(0);
			call(browser, "BusinessViewService", "setTextQueryValue", clientId, "select customer, amount from orders");
			// The result is unused; the call is kept for its effect on the open view, whose saved
			// fields (customer, amount) the imported view must list.
			call(browser, "BusinessViewService", "getOutputFieldList", clientId);
			view = (String) call(browser, "BusinessViewService", "saveAs", clientId, "DEFAULT_TREENODE", "orders", "订单", "");
			clientId = ((JSONObject) call(browser, "ClientReportService", "createSimpleReport")).getString("clientId");
			call(browser, "ClientReportService", "initFromBizView", clientId, view, true);
			report = (String) call(browser, "ClientReportService", "saveAs", clientId, "rep", "订单报表", "", "DEFAULT_TREENODE");
			rule = (String) call(browser, "TransformRuleService", "createTransformRule", DS, "TRANSFORMRULES", "sex", "性别",
					"说明", "CONSTLIST", "[[\"M\",\"男\"]]", "{}");
			// Collected while the source server runs and sorted, so the comparison in the test
			// ignores order.
			JSONArray found = (JSONArray) call(browser, "CommonService", "getReferencedResources",
					Collections.singletonList(report));
			for (int i = 0; i < found.length(); i++) {
				referenced.add(found.getJSONObject(i).getString("id"));
			}
			Collections.sort(referenced);
			// The rule goes into the export as well, although the report does not depend on it.
			exported = (String) call(browser, "CatalogService", "exportResources", Arrays.asList(DS, view, report, rule));
		} finally {
			// TestServer.stop also stops the shared Framework, so the source is stopped before the
			// target starts and the two never run at once.
			server.stop();
		}
		target = TestServer.start("ExportTarget");
		admin = target.open("admin", "manager");
		call(admin, "CatalogService", "importResources", exported);
	}

	@AfterClass
	public static void stop() throws Exception {
		target.stop();
	}

	private static Object call(ClientConnector connector, String service, String method, Object... args) {
		return connector.remoteInvoke(service, method, args).getResult();
	}

	private static List<String> childNames(String id) {
		JSONArray children = (JSONArray) call(admin, "CatalogService", "getChildElements", id);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < children.length(); i++) {
			names.add(children.getJSONObject(i).getString("name"));
		}
		return names;
	}

	@Test
	public void theImportedReportRunsInTheNewRepository() {
		// The report depends on the data source and the view only.
		List<String> expected = new ArrayList<String>(Arrays.asList(DS, view));
		Collections.sort(expected);
		assertEquals(expected, referenced);
		assertTrue(childNames("DEFAULT_TREENODE").containsAll(Arrays.asList("orders", "rep")));
		assertEquals(Arrays.asList("exportshop"), childNames("DATASOURCES"));
		assertEquals(Arrays.asList("customer", "amount"), childNames(view));
		JSONObject imported = (JSONObject) call(admin, "TransformRuleService", "getTransformRuleById", rule);
		assertEquals("说明", imported.getString("desc"));
		assertEquals(DS, imported.getJSONObject("dataSource").getString("id"));

		String clientId = ((JSONObject) call(admin, "ClientReportService", "openQuery", report)).getString("clientId");
		assertEquals(3, ((Number) call(admin, "ClientReportService", "executeQuery", clientId)).intValue());
		JSONArray rows = (JSONArray) call(admin, "ClientReportService", "getReportData", clientId, 0);
		assertTrue(rows.toString(), rows.toString().contains("Bob"));
	}

	@Test
	public void importingAgainUpdatesAndKeepsEveryViewField() {
		// Importing the same export a second time updates what exists; the view must keep exactly
		// its two fields, neither duplicated nor lost.
		call(admin, "CatalogService", "importResources", exported);
		assertEquals(Arrays.asList("customer", "amount"), childNames(view));
	}

	@Test
	public void referencesOfTheImportedResources() {
		// referencedBy leaves out the resource itself.
		assertEquals("[" + DS + "]", referencedBy(view));
		String link = (String) call(admin, "URLLinkService", "createURLLink", "DEFAULT_TREENODE", "link", "链接", "",
				"http://host:8080/galtanor/vision/openresource.jsp?id=" + report + "&x=1 // 报表", "");
		JSONObject refs = (JSONObject) call(admin, "MetadataModule", "getRefResource", link);
		assertEquals("[\"" + report + "\"]", refs.getJSONArray("refIds").toString());
	}

	/** An HSQL data source on the in-memory database of that name: its id. */
	private static String createDataSource(ClientConnector conn, String name) {
		return (String) call(conn, "DataSourceService", "createDataSource", TestServer.hsqlDataSource(name));
	}

	private static String referencedBy(String id) {
		JSONArray found = (JSONArray) call(admin, "CommonService", "getReferencedResources", Collections.singletonList(id));
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < found.length(); i++) {
			if (!found.getJSONObject(i).getString("id").equals(id)) {
				ids.add(found.getJSONObject(i).getString("id"));
			}
		}
		Collections.sort(ids);
		return ids.toString();
	}

	@Test
	public void aProcedureTheUserMayNotReadIsLeftOut() throws Exception {
		Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:procshop", "SA", "");
		db.createStatement().execute("create procedure double_it(in qty int, out amount int) set amount = qty * 2");
		db.close();
		String id = createDataSource(admin, "procshop");
		call(admin, "DataSourceService", "addProcedures", id,
				JSONArray.fromString("[{catalog:'PUBLIC',schema:'PUBLIC',name:'DOUBLE_IT',type:'PROC'}]"));
		// The user may read the data source, but the procedure gets an empty permission list. The
		// user's export must therefore contain the data source without the procedure.
		call(admin, "CatalogService", "setAssignedPermissions", id, true,
				JSONArray.fromString("[{assignee:{type:USER,id:USER},purviews:[READ]}]"));
		call(admin, "CatalogService", "setAssignedPermissions", "PROC.procshop.PUBLIC.PUBLIC.DOUBLE_IT", false,
				new JSONArray());
		ClientConnector user = target.open("user", "user");
		String xml = (String) call(user, "CatalogService", "exportResources", Arrays.asList(id));
		user.close();
		assertTrue(xml, xml.contains("procshop") && !xml.contains("DOUBLE_IT"));
	}

	@Test
	public void anOptionWithoutAValueIsExported() {
		Map<String, String> config = new HashMap<String, String>();
		// The option is given a key only, no value.
		config.put("key", "NULL_SHOW");
		call(admin, "ConfigClientService", "updateSystemConfigs", Arrays.asList(config));
		String options = (String) call(admin, "CatalogService", "exportResources", Arrays.asList("OPTIONS"));
		// A missing value is written as an empty attribute, not left out.
		assertTrue(options, options.contains("<row key=\"NULL_SHOW\" value=\"\""));
	}

	@Test
	public void anIndentedFileImportsItsRows() {
		// Line breaks and indentation between elements must not stop rows from importing. The ￥
		// prefix checks that non-ASCII attribute values survive.
		String xml = "<resources>\n <OPTIONS id=\"OPTIONS\" path=\"高级管理\" path2=\"ADVANCED_SECURITY\">\n"
				+ "  <row key=\"NULL_SHOW\" value=\"无\" longValue=\"\"/>\n </OPTIONS>\n"
				+ " <DATAFORMATS id=\"DATAFORMATS\" path=\"高级管理\" path2=\"ADVANCED_SECURITY\">\n"
				+ "  <row name=\"金额\" type=\"DOUBLE\" prefix=\"￥\" suffix=\"\" viewType=\"TNUMBER\" decimal=\"2\""
				+ " scale=\"1.0\" date=\"\" time=\"\"/>\n </DATAFORMATS>\n</resources>";
		call(admin, "CatalogService", "importResources", xml);
		assertEquals("无", call(admin, "SystemConfigService", "getValue", "NULL_SHOW"));
		JSONArray formats = (JSONArray) call(admin, "DataSourceService", "getDataFormatByType", "DOUBLE");
		assertTrue(formats.toString(), formats.toString().contains("\"prefix\":\"￥\""));
	}
}
