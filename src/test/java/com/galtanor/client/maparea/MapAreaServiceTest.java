package com.galtanor.client.maparea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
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
 * Map areas and their extra child areas through the remote MapAreaService of the running program.
 */
public class MapAreaServiceTest {

	private static TestServer server;

	private static ClientConnector connector;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("MapAreaServiceTest");
		connector = server.open("admin", "manager");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static Object call(String method, Object... args) {
		return connector.remoteInvoke("MapAreaService", method, args).getResult();
	}

	/**
	 * The ids are sorted, so the order in which the service returns areas does not matter.
	 */
	private static List<String> ids(Object areas) {
		List<String> ids = new ArrayList<String>();
		JSONArray array = (JSONArray) areas;
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.getJSONObject(i).getString("id"));
		}
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void areasExtraChildrenAndRecursiveDelete() {
		// The parent "_root" makes T a root area. Width and height go in as strings and come back
		// as numbers, as getInt checks below.
		call("createMapArea", "T", "测试", "_root", "maps/t.swf", "400", "300", "");
		call("createMapArea", "T_A", "甲", "T", "maps/a.swf", "200", "100", "01");
		// T_B has no map file, so getHasMapMapAreas leaves it out.
		call("createMapArea", "T_B", "乙", "T", "", "200", "100", "02");
		call("createMapArea", "T_A1", "甲一", "T_A", "", "1", "1", "011");
		assertTrue(ids(call("getRoots")).contains("T"));
		assertEquals("[T_A, T_B]", ids(call("getChildMapAreas", "T")).toString());
		assertTrue(ids(call("getHasMapMapAreas")).contains("T_A"));
		assertTrue(!ids(call("getHasMapMapAreas")).contains("T_B"));

		// An id naming no area is dropped from the extra children and does not cause an error.
		call("setExChildAreas", "T_A", new String[] { "T_B", "NO_SUCH_AREA" });
		assertEquals("[T_B]", ids(call("getExChildMapAreas", "T_A")).toString());
		call("updateMapArea", "T_B", "乙二", "T", "maps/b.swf", "210", "110", "02");
		JSONObject b = (JSONObject) call("getMapAreaById", "T_B");
		assertEquals("乙二", b.getString("title"));
		assertEquals(210, b.getInt("width"));

		// Deleting T also removes its grandchild T_A1, not only its direct children.
		call("deleteMapArea", "T");
		assertNull(call("getMapAreaById", "T_A1"));
		assertEquals("[]", ids(call("getChildMapAreas", "T")).toString());
		// an area already gone
		call("deleteMapArea", "T");
	}
}
