package com.galtanor.client.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;

/**
 * Catalogs published to user groups through the remote CatalogPublishService of the running program.
 */
public class CatalogPublishServiceTest {

	private static TestServer server;

	private static ClientConnector admin;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("CatalogPublishServiceTest");
		admin = server.open("admin", "manager");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}


	private static Object call(ClientConnector connector, String method, Object... args) {
		return connector.remoteInvoke("CatalogPublishService", method, args).getResult();
	}

	/** The catalogs' names (sorted; "!" marks a deleted one). */
	private static String catalogs(Object catalogs) {
		List<String> names = new ArrayList<String>();
		JSONArray array = (JSONArray) catalogs;
		for (int i = 0; i < array.length(); i++) {
			JSONObject catalog = array.getJSONObject(i);
			names.add(catalog.getString("catName") + (catalog.getBoolean("deleted") ? "!" : ""));
		}
		Collections.sort(names);
		return names.toString();
	}

	@Test
	public void themesPublishedToAGroupAndItsSubGroups() {
		// Created under the root group "GROUP".
		String sub = (String) admin.remoteInvoke("UserService", "createGroup",
				new Object[] { "sales", "销售", "", "GROUP", "" }).getResult();
		admin.remoteInvoke("UserService", "createUser", new Object[] { "amy", "Amy", "", "pw", sub });
		call(admin, "createPublishTheme", "全员", "GROUP", "", Arrays.asList("DATASOURCES", "DEFAULT_TREENODE"));
		// The admin's default group is the root group, which holds the theme just published.
		assertEquals("GROUP", ((JSONObject) call(admin, "getCurrentUserDefaultGroup")).getString("id"));
		assertEquals("[数据源, 根目录]", catalogs(call(admin, "getPublishCatalogsOfCurrentUser")));

		// a sub-group without a theme of its own sees its parent's
		ClientConnector amy = server.open("amy", "pw");
		assertEquals("[数据源, 根目录]", catalogs(call(amy, "getPublishCatalogsOfCurrentUser")));
		String own = (String) call(admin, "createPublishTheme", "销售", sub, "", Arrays.asList("DATASOURCES"));
		// A node id that does not exist is kept as an entry marked deleted, named 已经被删除.
		call(admin, "updatePublishTheme", own, "销售2", sub, "d", Arrays.asList("BUSINESS_THEMES", "NO_SUCH_NODE"));
		// Once the sub-group has a theme of its own, amy sees it instead of the parent's.
		assertEquals("[业务主题, 已经被删除!]", catalogs(call(amy, "getPublishCatalogsOfCurrentUser")));
		assertTrue((Boolean) call(admin, "isExistPublishThemeForGroup", sub));
		assertFalse((Boolean) call(admin, "isExistPublishThemeForGroupAndTheme", own, sub));

		call(admin, "deletePublishThemeById", own);
		assertFalse((Boolean) call(admin, "isExistPublishThemeForGroup", sub));
		// Only the root group's theme is left.
		assertEquals(1, ((JSONArray) call(admin, "getAllPublishThemes")).length());
		amy.close();
	}
}
