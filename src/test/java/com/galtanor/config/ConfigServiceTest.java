package com.galtanor.config;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;

/**
 * System and user configuration through the remote ConfigClientService of the running program.
 */
public class ConfigServiceTest {

	private static TestServer server;

	private static ClientConnector admin;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("ConfigServiceTest");
		admin = server.open("admin", "manager");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}


	private static Object call(ClientConnector connector, String method, Object... args) {
		return connector.remoteInvoke("ConfigClientService", method, args).getResult();
	}

	/**
	 * Takes key-value pairs in turn; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> item(String... pairs) {
		Map<String, String> item = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			item.put(pairs[i], pairs[i + 1]);
		}
		return item;
	}

	@Test
	public void aUsersValueOverTheSystemValue() {
		call(admin, "updateSystemConfigs", Arrays.asList(item("key", "QUERY_DEFAULT_ROWS", "value", "50"),
				item("key", "NULL_SHOW", "value", "-")));
		call(admin, "updateUserConfigs", Arrays.asList(item("key", "QUERY_DEFAULT_ROWS", "value", "20"),
				item("key", "ZERO_SHOW", "value", "0", "longValue", "长值")));
		// The admin's own value wins over the system value.
		assertEquals("20", call(admin, "getConfigValue", "QUERY_DEFAULT_ROWS"));
		assertEquals("长值", call(admin, "getConfigLongValue", "ZERO_SHOW"));
		// NULL_SHOW has no user value, so the system value applies.
		assertEquals("-", call(admin, "getConfigValue", "NULL_SHOW"));
		ClientConnector user = server.open("user", "user");
		// User configs are per user: another user still reads the system value.
		assertEquals("50", call(user, "getConfigValue", "QUERY_DEFAULT_ROWS"));
		user.close();

		// a value left out of the list is removed
		call(admin, "updateUserConfigs", Arrays.asList(item("key", "QUERY_DEFAULT_ROWS", "value", "30")));
		// The user is addressed by the upper-case id.
		JSONArray items = (JSONArray) call(admin, "getUserConfigItems", "ADMIN");
		assertEquals(1, items.length());
		assertEquals("30", items.getJSONObject(0).getString("value"));
		call(admin, "clearCache");
	}

	@Test
	public void dataTypeDefaultParameters() {
		call(admin, "updateDatatypeRefParamConfigs", Arrays.asList(item("type", "STRING", "operation", "like",
				"paramid", "PARAM.X"), item("type", "NO_SUCH_TYPE", "operation", "=")));
		JSONObject string = (JSONObject) call(admin, "getDatatypeRefParamConfigItem", "STRING");
		assertEquals("like", string.getString("operation"));
		assertEquals("PARAM.X", string.getString("paramid"));
		// INTEGER is not in the list yet reports "=".
		assertEquals("=", ((JSONObject) call(admin, "getDatatypeRefParamConfigItem", "INTEGER")).getString("operation"));
	}
}
