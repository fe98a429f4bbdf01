package com.galtanor.intercept;

import static com.galtanor.basicdata.ShopDatabase.call;
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;

import com.galtanor.basicdata.ShopDatabase;

/**
 * Busy-period detection (Detect through CommonService): settings saved in t_detect of the repository and read back,
 * and a data source refused while its detection SQL finds no row.
 */
public class DetectTest {

	private static TestServer server;

	private static ClientConnector c;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("DetectTest");
		c = server.open("admin", "manager");
	}

	@AfterClass
	public static void stop() throws Exception {
		c.close();
		server.stop();
	}

	/**
	 * Each data source as "name:flag:querysql", joined by spaces; one without saved settings shows
	 * as "busyshop:0:null".
	 */
	private static String settings() {
		JSONArray items = (JSONArray) call(c, "CommonService", "loadDetectSettings", "[]");
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			result.append(item.get("name")).append(':').append(item.get("flag")).append(':').append(item.get("querysql")).append(' ');
		}
		return result.toString().trim();
	}

	@Test
	public void settingsAreSavedAndAQueryIsRefusedWhileBusy() throws Exception {
		ShopDatabase.create(c, "busyshop");
		// The detection SQL runs against this separate in-memory database; idle starts empty.
		ShopDatabase.execute("jdbc:hsqldb:mem:busycheck", "create table idle(flag int)");
		assertEquals("busyshop:0:null", settings());
		String item = "{name:'busyshop',flag:'%s',dbserver:'localhost',dbtype:'hsql',dbname:'mem:busycheck',dbuser:'SA',dbpass:'',"
				+ "querysql:'%s',desc:'空闲检测',tipInfo:'系统繁忙'}";
		call(c, "CommonService", "saveDetectSettings", "[[" + String.format(item, "1", "select flag from idle") + "]]");
		assertEquals("busyshop:1:select flag from idle", settings());
		// Flag 1 and no row: detectDatasource answers false; one row in idle makes it true.
		assertEquals(false, call(c, "CommonService", "detectDatasource", "['busyshop']"));
		ShopDatabase.execute("jdbc:hsqldb:mem:busycheck", "insert into idle values(1)");
		assertEquals(true, call(c, "CommonService", "detectDatasource", "['busyshop']"));

		ShopDatabase.execute("jdbc:hsqldb:mem:busycheck", "delete from idle");
		call(c, "CommonService", "saveDetectSettings", "[[" + String.format(item, "1", "select nothing from nowhere") + "]]");
		assertEquals(true, call(c, "CommonService", "detectDatasource", "['busyshop']")); // a failing detection SQL lets queries go
		// Flag 0 turns detection off, so the empty idle table no longer refuses queries.
		call(c, "CommonService", "saveDetectSettings", "[[" + String.format(item, "0", "select flag from idle") + "]]");
		assertEquals("busyshop:0:select flag from idle", settings());
		assertEquals(true, call(c, "CommonService", "detectDatasource", "['busyshop']"));
		// A name with no settings is never refused.
		assertEquals(true, call(c, "CommonService", "detectDatasource", "['unknown']"));
	}
}
