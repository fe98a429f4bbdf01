package com.galtanor.client.urllink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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

import com.galtanor.repository.GaltaNorDAOFactory;

/**
 * URL links through the remote URLLinkService of the running program.
 */
public class URLLinkServiceTest {

	private static TestServer server;

	private static ClientConnector connector;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("URLLinkServiceTest");
		connector = server.open("admin", "manager");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static Object call(String method, Object... args) {
		return connector.remoteInvoke("URLLinkService", method, args).getResult();
	}

	/**
	 * Looks only at direct children of DEFAULT_TREENODE; returns null when the id is not among
	 * them.
	 */
	private static String type(String id) {
		JSONArray children = (JSONArray) connector.remoteInvoke("CatalogService", "getChildElements",
				new Object[] { "DEFAULT_TREENODE" }).getResult();
		for (int i = 0; i < children.length(); i++) {
			if (children.getJSONObject(i).getString("id").equals(id)) {
				return children.getJSONObject(i).getString("type");
			}
		}
		return null;
	}

	/** The link's row as the repository holds it after the calls. */
	private static Object storedLink(String id) {
		// The rollback in finally ends the transaction that load uses, even when load throws.
		// Nothing is written here, so nothing is lost.
		try {
			return GaltaNorDAOFactory.getUrlLinkDAO().load(id);
		} finally {
			((IDAOModule) Framework.getInstance().getModule("DAOModule")).doRollback();
		}
	}

	@Test
	public void createUpdateOpenAndDelete() {
		String home = (String) call("createURLLink", "DEFAULT_TREENODE", "home", "主页", "d", "http://example.com/", "{}");
		// A URL to analysisReport.jsp is catalogued as BI3OLAP_REPORT rather than URL.
		String olap = (String) call("createURLLink", "DEFAULT_TREENODE", "olap", "分析", "", "http://bi/analysisReport.jsp?id=1", "");
		assertEquals("URL", type(home));
		assertEquals("BI3OLAP_REPORT", type(olap));

		// The empty second argument leaves the alias as created, as the check below shows.
		call("updateURLLink", home, "", "新的", "http://example.org/", "{a:1}");
		JSONObject link = (JSONObject) call("getURLLink", home);
		assertEquals("home", link.getString("alias"));
		assertEquals("http://example.org/", link.getString("url"));
		assertEquals("{a:1}", link.getString("setting"));
		assertEquals("http://bi/analysisReport.jsp?id=1", ((JSONObject) call("getURLLink", olap)).getString("url"));

		call("deleteURLLink", home);
		call("deleteURLLink", olap);
		// The catalog is checked only for olap; the repository rows of both links are checked
		// below.
		assertNull(type(olap));
		assertNull(storedLink(home));
		assertNull(storedLink(olap));
	}

	@Test
	public void aLinkNeedsAnExistingFolder() {
		try {
			call("createURLLink", "NO_SUCH_FOLDER", "x", "x", "", "http://x/", "");
			fail("created");
		} catch (RemoteException e) {
			// The message is also the assertion text, so an unexpected error shows what it was.
			assertTrue(e.getMessage(), e.getMessage().contains("CATALOG_ELEMENT_NOT_FOUND"));
		}
	}
}
