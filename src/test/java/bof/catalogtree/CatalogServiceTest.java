package bof.catalogtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.Framework;
import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.repository.IDAOModule;
import bof.sdk.ClientConnector;
import bof.sdk.RemoteException;

import com.galtanor.ShopReports;
import com.galtanor.sdk.catalog.CatalogElement;
import com.galtanor.sdk.catalog.CatalogService;

/**
 * The SDK's CatalogService through ClientConnector against the remote-call servlet of the framework started from
 * bof-config.xml (in-memory repository), served by the JDK's HTTP server with a cookie session.
 */
public class CatalogServiceTest {

	private static TestServer server;

	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("CatalogServiceTest");
		url = server.getUrl();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Login must succeed; every call on the returned service runs as this user.
	 */
	private static CatalogService open(String user, String password) {
		ClientConnector connector = new ClientConnector(url);
		assertTrue(connector.open(user, password));
		return new CatalogService(connector);
	}

	/**
	 * The SDK returns untyped lists, so each element is cast here.
	 */
	private static List<String> ids(List<?> elements) {
		List<String> ids = new ArrayList<String>();
		for (Object element : elements) {
			ids.add(((CatalogElement) element).getId());
		}
		return ids;
	}

	@Test
	public void browseAndCreateFolders() {
		CatalogService catalog = open("admin", "manager");
		CatalogElement root = null;
		for (Object element : catalog.getRootElements()) {
			// The root is found by id; if it is missing, root stays null and getAlias below fails.
			if (((CatalogElement) element).getId().equals("DEFAULT_TREENODE")) {
				root = (CatalogElement) element;
			}
		}
		assertEquals("根目录", root.getAlias());
		assertTrue(root.isMayHasChild());

		String reports = catalog.createFolder("DEFAULT_TREENODE", "reports", "报表", "月报与日报", "");
		String daily = catalog.createFolder(reports, "daily", "日报", "", "");
		assertTrue(ids(catalog.getChildElements("DEFAULT_TREENODE")).contains(reports));
		List children = catalog.getChildElements(reports);
		assertEquals(1, children.size());
		CatalogElement child = (CatalogElement) children.get(0);
		assertEquals(daily, child.getId());
		assertEquals("daily", child.getName());
		assertEquals("日报", child.getAlias());
		// A folder's type is DEFAULT_TREENODE, the same as the root's id.
		assertEquals("DEFAULT_TREENODE", child.getType());
		assertTrue(catalog.getChildElements(daily).isEmpty());
		assertTrue(catalog.isCatalogElementAccessible(daily, "WRITE"));
	}

	@Test
	public void userWithoutRightsIsToldNotAccessible() {
		String folder = open("admin", "manager").createFolder("DEFAULT_TREENODE", "private", "私有", "", "");
		CatalogService user = open("user", "user");
		// 根目录的浏览权限对所有用户，下级继承
		assertTrue(user.isCatalogElementAccessible(folder, "READ"));
		assertFalse(user.isCatalogElementAccessible(folder, "WRITE"));
		try {
			user.createFolder(folder, "mine", "", "", "");
			fail();
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NO_PERMISSION"));
		}

		// 不再继承上级的权限后，普通用户看不到它
		CatalogTreeModule.getInstance().setAssignedPermissions(folder, false, new ArrayList<PermissionItem>());
		((IDAOModule) Framework.getInstance().getModule("DAOModule")).doCommit();
		assertFalse(user.isCatalogElementAccessible(folder, "READ"));
		assertFalse(ids(user.getChildElements("DEFAULT_TREENODE")).contains(folder));
	}

	@Test
	public void folderUnderMissingParentIsAnError() {
		try {
			open("admin", "manager").createFolder("NO_SUCH_NODE", "x", "", "", "");
			fail();
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ELEMENT_NOT_FOUND"));
		}
	}

	/** The call's result as text, or the refusal's text. */
	private static String call(ClientConnector c, String service, String method, Object... args) {
		try {
			// Rendered with String.valueOf, so a row count reads "5" and a JSON object starts with
			// "{".
			return String.valueOf(c.remoteInvoke(service, method, args).getResult());
		} catch (RemoteException e) {
			return e.getMessage();
		}
	}

	/** Opens and runs the report as the connector's user: its row count, or the refusal's text. */
	private static String run(ClientConnector c, String report) {
		String opened = call(c, "ClientReportService", "openQuery", report);
		// openQuery returns JSON carrying clientId on success; any other text is a refusal and is
		// passed through.
		return opened.startsWith("{") ? call(c, "ClientReportService", "executeQuery",
				JSONObject.fromString(opened).getString("clientId")) : opened;
	}

	@Test
	public void rightsGrantedOnAFolderLetTheUserRunItsReports() throws Exception {
		ShopReports shop = new ShopReports(url, "grantshop");
		String folder = open("admin", "manager").createFolder("DEFAULT_TREENODE", "shared", "共享", "", "");
		String view = (String) shop.call("BusinessViewService", "saveAs", shop.openView("select region from sales",
				"region=地区"), folder, "v", "v", "");
		// saveAs takes the folder last for a report but second for a business view.
		String report = (String) shop.call("ClientReportService", "saveAs", shop.report(view), "r", "r", "", folder);
		String outside = (String) shop.call("ClientReportService", "saveAs", shop.report(view), "o", "o", "", "DEFAULT_TREENODE");
		ClientConnector user = server.open("user", "user");
		assertTrue(run(user, report).contains("NO_PERMISSION"));
		// Arguments: folder, true to keep inheriting from the parent, then the items giving REF to
		// the user.
		Object[] grant = { folder, true, JSONArray.fromString("[{assignee:{type:USER,id:USER},purviews:[REF]}]") };
		// The user may not change permissions, so the grant is made as the shop's owner below.
		assertTrue(call(user, "CatalogService", "setAssignedPermissions", grant).contains("NO_PERMISSION"));

		shop.call("CatalogService", "setAssignedPermissions", grant);
		assertEquals("5", run(user, report));
		// The grant covers only the folder's contents; a report saved in the root stays refused.
		assertTrue(run(user, outside).contains("NO_PERMISSION"));
		// the user's group instead of the user
		grant[2] = JSONArray.fromString("[{assignee:{type:GROUP,id:GROUP},purviews:[REF]}]");
		shop.call("CatalogService", "setAssignedPermissions", grant);
		assertEquals("GROUP", ((JSONObject) shop.call("CatalogService", "getAssignedPermissions", folder))
				.getJSONArray("permissionItems").getJSONObject(0).getJSONObject("assignee").getString("id"));
		assertEquals("5", run(user, report));
	}
}
