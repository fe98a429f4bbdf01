package com.galtanor.client.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;
import bof.sdk.RemoteException;

/**
 * Portal pages through the remote PortalService of the running program.
 */
public class PortalServiceTest {

	private static TestServer server;

	private static ClientConnector admin;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("PortalServiceTest");
		admin = server.open("admin", "manager");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}


	/**
	 * Answers the remote result; a refusal surfaces as a RemoteException.
	 */
	private static Object call(ClientConnector connector, String method, Object... args) {
		return connector.remoteInvoke("PortalService", method, args).getResult();
	}

	/**
	 * Uses the name as the alias too, and answers the new page's id.
	 */
	private static String page(String parent, String name, int order) {
		return ((JSONObject) call(admin, "createPortalPage", parent, name, name, "", "PORTAL_PAGE", "", order))
				.getString("id");
	}

	private static String names(Object elements) {
		StringBuilder buff = new StringBuilder();
		JSONArray array = (JSONArray) elements;
		for (int i = 0; i < array.length(); i++) {
			buff.append(i == 0 ? "" : ",").append(array.getJSONObject(i).getString("name"));
		}
		return buff.toString();
	}

	/**
	 * fail() throws an AssertionError, which this catch does not take, so a call that goes through
	 * still fails the test.
	 */
	private static void assertRefused(String retCode, ClientConnector connector, String method, Object... args) {
		try {
			call(connector, method, args);
			fail("not refused");
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(retCode));
		}
	}

	@Test
	public void homePagesLayoutsReportPortletsAndReferences() {
		ClientConnector user = server.open("user", "user");
		assertEquals("公用主页,个人主页", names(call(user, "getEditRootElements")));
		// Asked a second time to show the answer does not grow, e.g. by adding the two roots
		// again.
		assertEquals("公用主页,个人主页", names(call(user, "getEditRootElements")));
		String sales = page("PORTAL_PAGE", "sales", 1);
		String stock = page("PORTAL_PAGE", "stock", 5);
		// A higher order is listed first: stock (5) comes before sales (1).
		assertEquals("stock,sales", names(call(admin, "getPortalViewChildElements", "PORTAL_PAGE")));

		// One call adds the same report portlet to every page in the list.
		call(admin, "addReportToLayout", Arrays.asList(sales, stock), "REP1", "订单");
		String layout = (String) call(admin, "getLayout", stock);
		assertTrue(layout, layout.contains("<cols isFirstCol=\"true\"><portlet height=\"200px\" name=\"订单\" type=\"report\">"
				+ "<report autorefresh=\"true\" id=\"REP1\" ishidetoolbar=\"true\"/></portlet></cols>"));
		// The layout XML is stored as given and read back unchanged.
		call(admin, "updateLayout", sales, "<layout><tags><cols/></tags></layout>");
		assertEquals("<layout><tags><cols/></tags></layout>", call(admin, "getLayout", sales));

		// the own home page shows the public pages until it refers to another page
		call(user, "setSelfPageRootPageToRef", stock);
		assertEquals("stock", ((JSONObject) call(user, "getViewPortalElement", "SELF_PORTAL_USER")).getString("name"));
		// Dropping the reference makes the own home page list the public pages again.
		call(user, "removeRef", "SELF_PORTAL_USER");
		assertEquals("stock,sales", names(call(user, "getPortalViewRootElements")));

		call(admin, "deleteNodes", Arrays.asList(sales, stock));
		// After deletion getLayout answers null rather than refusing.
		assertNull(call(admin, "getLayout", stock));
		user.close();
	}

	@Test
	public void layoutsAreCheckedAndGuarded() {
		String page = page("PORTAL_PAGE", "guarded", 0);
		call(admin, "setPageToRef", page, "PORTAL_PAGE");
		// A page that refers to another takes no reports; the last test shows that removing the
		// reference lifts this.
		assertRefused("XML_ERROR", admin, "addReportToLayout", Collections.singletonList(page), "REP1", "r");
		ClientConnector user = server.open("user", "user");
		assertRefused("NO_PERMISSION", user, "updateLayout", page, "<layout/>");
		// An unknown page id is refused before any layout is read.
		assertRefused("PORTALPAGE_NOT_EXIST", admin, "updateLayout", "NO_SUCH_PAGE", "<layout/>");
		call(admin, "deleteNodes", Collections.singletonList(page));
		user.close();
	}

	@Test
	public void aPageNoLongerReferringTakesReportsAgain() {
		String page = page("PORTAL_PAGE", "unreferred", 0);
		call(admin, "setPageToRef", page, "PORTAL_PAGE");
		call(admin, "removeRef", page);
		call(admin, "addReportToLayout", Collections.singletonList(page), "REP1", "r");
		String layout = (String) call(admin, "getLayout", page);
		assertTrue(layout, layout.contains("id=\"REP1\""));
		call(admin, "deleteNodes", Collections.singletonList(page));
	}
}
