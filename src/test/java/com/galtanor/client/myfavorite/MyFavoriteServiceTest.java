package com.galtanor.client.myfavorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;
import bof.sdk.RemoteException;

/**
 * The user's favourites through the remote MyFavoriteService of the running program.
 */
public class MyFavoriteServiceTest {

	private static TestServer server;

	private static ClientConnector connector;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("MyFavoriteServiceTest");
		connector = server.open("admin", "manager");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static Object call(String service, String method, Object... args) {
		return connector.remoteInvoke(service, method, args).getResult();
	}

	/**
	 * All tests share the ADMIN favourite root, so each test creates folders with names of its
	 * own.
	 */
	private static String folder(String name) {
		String root = (String) call("MyFavoriteService", "getUserFavorite", "ADMIN");
		return ((JSONObject) call("MyFavoriteService", "createFolder", root, name)).getString("id");
	}

	private static String children(String folder, String field) {
		StringBuilder buff = new StringBuilder();
		JSONArray array = (JSONArray) call("MyFavoriteService", "getChildElements", folder);
		for (int i = 0; i < array.length(); i++) {
			buff.append(i == 0 ? "" : ",").append(array.getJSONObject(i).getString(field));
		}
		return buff.toString();
	}

	private static void assertRefused(String retCode, String method, Object... args) {
		try {
			call("MyFavoriteService", method, args);
			fail("not refused");
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(retCode));
		}
	}

	@Test
	public void browseAddRenameOrderAndDelete() throws Exception {
		String root = (String) call("MyFavoriteService", "getUserFavorite", "ADMIN");
		// Asking again returns the same root and does not create a second one.
		assertEquals(root, call("MyFavoriteService", "getUserFavorite", "ADMIN"));
		String folder = folder("常用");
		call("MyFavoriteService", "addToFolder", "DATASOURCES", folder, "b数据源");
		// The pauses give the three additions distinct times, which the time ordering below
		// depends on.
		Thread.sleep(20);
		call("MyFavoriteService", "addToFolder", "BUSINESS_THEMES", folder, "c主题");
		Thread.sleep(20);
		String link = (String) call("MyFavoriteService", "addToFolder", "DEFAULT_TREENODE", folder, "a根");
		// Children are listed by alias, not in the order they were added.
		assertEquals("a根,b数据源,c主题", children(folder, "alias"));

		call("MyFavoriteService", "changeOrderByType", folder);
		// Ordering by type is remembered on the folder as status 1.
		assertEquals(1, call("MyFavoriteService", "getOrderByStatus", folder));
		assertEquals("BUSINESS_THEMES,DATASOURCES,DEFAULT_TREENODE", children(folder, "type"));
		call("MyFavoriteService", "changeOrderByTime", folder);
		// Ordered by time, children come in the order they were added: b, c, a.
		assertEquals("b数据源,c主题,a根", children(folder, "alias"));
		call("MyFavoriteService", "updateMyFavoriteElement", link, "z根", "d");
		call("MyFavoriteService", "changeOrderByName", folder);
		// After the rename to z根, the link sorts last by name.
		assertEquals("b数据源,c主题,z根", children(folder, "alias"));

		call("MyFavoriteService", "delNode", folder);
		// Deleting a folder also deletes the links inside it, as the next line checks.
		assertEquals("", children(folder, "alias"));
		assertRefused("CATALOG_ELEMENT_NOT_FOUND", "delNode", link);
	}

	@Test
	public void namesAndResourcesAreNotDuplicated() {
		String folder = folder("报表");
		String other = folder("其它");
		call("MyFavoriteService", "addToFolder", "DATASOURCES", folder, "数据源");
		// A second alias 数据源 in the same folder is refused even for a different resource.
		assertRefused("CATALOG_DUPLICATE_FOLDER", "addToFolder", "BUSINESS_THEMES", folder, "数据源");
		// The same resource again in one folder is refused even under a new alias.
		assertRefused("CATALOG_ALREADY_EXISTS", "addToFolder", "DATASOURCES", folder, "又一个");
		// Renaming a folder to a sibling folder's name is refused with the same code as a
		// duplicate alias.
		assertRefused("CATALOG_DUPLICATE_FOLDER", "updateMyFavoriteElement", other, "报表", "");
		assertRefused("CATALOG_ELEMENT_NOT_FOUND", "addToFolder", "NO_SUCH_NODE", folder, "x");
	}

	@Test
	public void aFavouriteOfADeletedResourceIsNotFound() {
		String folder = folder("链接");
		String url = (String) call("URLLinkService", "createURLLink", "DEFAULT_TREENODE", "home", "主页", "", "http://h/", "");
		String node = (String) call("MyFavoriteService", "addToFolder", url, folder, "主页");
		call("URLLinkService", "deleteURLLink", url);
		// Once the linked resource is deleted, its favourite can no longer be read.
		assertRefused("CATALOG_ELEMENT_NOT_FOUND", "getNodeById", node);
	}
}
