package bof.oltp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.config.ISystemConfigService;
import bof.framework.Framework;
import bof.framework.TestServer;
import bof.metadata.IMetadataModule;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.repository.IDAOModule;
import bof.sdk.ClientConnector;
import bof.state.IStateModule;
import bof.usermanager.IUserManagerModule;

import com.galtanor.client.simplereport.ClientReportService;
import com.galtanor.client.urllink.URLLinkService;
import com.galtanor.repository.DataFormat;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.TransformRule;

/**
 * A data source, a business view and a report made by remote calls as the browser makes them, exported with the
 * resources they depend on through the catalog tree's export entry, and imported into a new repository.
 */
public class GaltaNorExporterTest {

	private static final String DS = "DS.exportshop";

	private static String view;

	private static String report;

	private static String rule;

	/** What the browser is told the report depends on. */
	private static List<String> referenced = new ArrayList<String>();

	private static byte[] exported;

	@BeforeClass
	public static void exportAndImportIntoANewRepository() throws Exception {
		Connection shop = DriverManager.getConnection("jdbc:hsqldb:mem:exportshop", "SA", "");
		Statement stmt = shop.createStatement();
		stmt.execute("create table orders(id int, customer varchar(20), amount double)");
		stmt.execute("insert into orders values(1,'Ann',10.5),(2,'Bob',20),(3,'Ann',7.25)");
		shop.close();

		TestServer server = TestServer.start("ExportSource");
		try {
			ClientConnector browser = new ClientConnector(server.getUrl());
			assertTrue(browser.open("admin", "manager"));
			Map<String, String> ds = new HashMap<String, String>();
			ds.put("name", "exportshop");
			ds.put("driver", "org.hsqldb.jdbc.JDBCDriver");
			ds.put("url", "jdbc:hsqldb:mem:exportshop");
			ds.put("user", "SA");
			ds.put("driverType", "HSQL");
			call(browser, "DataSourceService", "createDataSource", ds);
			String clientId = ((JSONArray) call(browser, "BusinessViewService", "createBusinessView", DS, true)).getString(0);
			call(browser, "BusinessViewService", "setTextQueryValue", clientId, "select customer, amount from orders");
			call(browser, "BusinessViewService", "getOutputFieldList", clientId);
			view = (String) call(browser, "BusinessViewService", "saveAs", clientId, "DEFAULT_TREENODE", "orders", "订单", "");
			clientId = ((JSONObject) call(browser, "ClientReportService", "createSimpleReport")).getString("clientId");
			call(browser, "ClientReportService", "initFromBizView", clientId, view, true);
			report = (String) call(browser, "ClientReportService", "saveAs", clientId, "rep", "订单报表", "", "DEFAULT_TREENODE");
			rule = (String) call(browser, "TransformRuleService", "createTransformRule", DS, "TRANSFORMRULES", "sex", "性别",
					"说明", "CONSTLIST", "[[\"M\",\"男\"]]", "{}");
			JSONArray found = (JSONArray) call(browser, "CommonService", "getReferencedResources",
					Collections.singletonList(report));
			for (int i = 0; i < found.length(); i++) {
				referenced.add(found.getJSONObject(i).getString("id"));
			}
			Collections.sort(referenced);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			asAdmin();
			tree().exportResources(Arrays.asList(DS, view, report, rule), out);
			dao().doRollback();
			exported = out.toByteArray();
		} finally {
			server.stop();
		}
		System.setProperty("galtanor.repository.url", "jdbc:hsqldb:mem:ExportTarget");
		Framework.start();
		asAdmin();
		tree().importResources(new ByteArrayInputStream(exported));
		dao().doCommit();
	}

	@AfterClass
	public static void stop() {
		Framework.stop();
		System.clearProperty("galtanor.repository.url");
	}

	private static Object call(ClientConnector connector, String service, String method, Object... args) {
		return connector.remoteInvoke(service, method, args).getResult();
	}

	private static ICatalogTreeModule tree() {
		return (ICatalogTreeModule) Framework.getInstance().getModule("CatalogTreeModule");
	}

	private static IDAOModule dao() {
		return (IDAOModule) Framework.getInstance().getModule("DAOModule");
	}

	/** This thread acts as a request of ADMIN with a session of its own. */
	private static void asAdmin() {
		final Map<Object, Object> attributes = new HashMap<Object, Object>();
		HttpSession session = (HttpSession) Proxy.newProxyInstance(GaltaNorExporterTest.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						return name.equals("getId") ? "test" : name.equals("getAttribute") ? attributes.get(args[0])
								: name.equals("setAttribute") ? attributes.put(args[0], args[1])
										: name.equals("removeAttribute") ? attributes.remove(args[0]) : null;
					}
				});
		IStateModule state = (IStateModule) Framework.getInstance().getModule("StateModule");
		state.setSession(session);
		state.setCurrentUser(((IUserManagerModule) Framework.getInstance().getModule("UserManagerModule"))
				.getUserById("ADMIN"));
	}

	@Before
	public void request() {
		asAdmin();
	}

	@After
	public void endRequest() {
		dao().doRollback();
	}

	private static List<String> childNames(String id) {
		List<String> names = new ArrayList<String>();
		for (ICatalogElement child : tree().<ICatalogElement> getChildElements(id)) {
			names.add(child.getName());
		}
		return names;
	}

	@Test
	public void theImportedReportRunsInTheNewRepository() {
		List<String> expected = new ArrayList<String>(Arrays.asList(DS, view));
		Collections.sort(expected);
		assertEquals(expected, referenced);
		assertTrue(childNames("DEFAULT_TREENODE").containsAll(Arrays.asList("orders", "rep")));
		assertEquals(Arrays.asList("exportshop"), childNames("DATASOURCES"));
		assertEquals(Arrays.asList("customer", "amount"), childNames(view));
		TransformRule imported = (TransformRule) GaltaNorDAOFactory.getTransformRuleDAO().load(rule);
		assertEquals("说明", imported.getDesc());
		assertEquals(DS, imported.getDataSource().getId());

		ClientReportService reports = ClientReportService.getInstance();
		String clientId = reports.openQuery(report).getClientId();
		assertEquals(3, reports.executeQuery(clientId));
		assertEquals("Bob", ((List<?>) ((List<?>) reports.getReportData(clientId, 0).get(0)).get(1)).get(0));
	}

	@Test
	public void importingAgainUpdatesAndKeepsEveryViewField() {
		tree().importResources(new ByteArrayInputStream(exported));
		dao().doCommit();
		assertEquals(Arrays.asList("customer", "amount"), childNames(view));
	}

	@Test
	public void referencesOfTheImportedResources() {
		IMetadataModule metadata = (IMetadataModule) Framework.getInstance().getModule("MetadataModule");
		assertTrue(metadata.getRefResource(view).getRefIds().contains(DS));
		assertEquals(Arrays.asList(view), metadata.getRefResource(report).getRefIds());
		assertEquals(report, metadata.getReferencingElements(view).get(0).getId());
		String link = URLLinkService.getInstance().createURLLink("DEFAULT_TREENODE", "link", "链接", "",
				"http://host:8080/galtanor/vision/openresource.jsp?id=" + report + "&x=1 // 报表", "");
		assertEquals(Arrays.asList(report), metadata.getRefResource(link).getRefIds());
	}

	@Test
	public void anIndentedFileImportsItsRows() throws Exception {
		String xml = "<resources>\n <OPTIONS id=\"OPTIONS\" path=\"高级管理\" path2=\"ADVANCED_SECURITY\">\n"
				+ "  <row key=\"NULL_SHOW\" value=\"无\" longValue=\"\"/>\n </OPTIONS>\n"
				+ " <DATAFORMATS id=\"DATAFORMATS\" path=\"高级管理\" path2=\"ADVANCED_SECURITY\">\n"
				+ "  <row name=\"金额\" type=\"DOUBLE\" prefix=\"￥\" suffix=\"\" viewType=\"TNUMBER\" decimal=\"2\""
				+ " scale=\"1.0\" date=\"\" time=\"\"/>\n </DATAFORMATS>\n</resources>";
		tree().importResources(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		dao().doCommit();
		asAdmin();
		ISystemConfigService configs = (ISystemConfigService) Framework.getInstance().getModule("SystemConfigService");
		assertEquals("无", configs.getValue("NULL_SHOW"));
		assertEquals("￥", ((DataFormat) GaltaNorDAOFactory.getDataFormatDAO().load("金额")).getPrefix());
	}
}
