package com.galtanor.client.relationpane;

import static com.galtanor.basicdata.ShopDatabase.addTables;
import static com.galtanor.basicdata.ShopDatabase.call;
import static com.galtanor.basicdata.ShopDatabase.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;

import com.galtanor.basicdata.ShopDatabase;

/**
 * The relation view (RelationPaneService on TableLinksViewBO, and on BusinessViewTableLinksBO for a business view)
 * as the browser calls it, each call a request of its own.
 */
public class RelationPaneServiceTest {

	private static TestServer server;

	private static ClientConnector c;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("RelationPaneServiceTest");
		c = server.open("admin", "manager");
	}

	@AfterClass
	public static void stop() throws Exception {
		c.close();
		server.stop();
	}

	/** "SRC.FIELD>DEST.FIELD type" for each link. */
	private static List<String> links(Object result) {
		List<String> links = new ArrayList<String>();
		JSONArray array = (JSONArray) result;
		for (int i = 0; i < array.length(); i++) {
			JSONObject link = array.getJSONObject(i);
			links.add(name(link, "srcTable") + "." + link.getJSONObject("srcField").get("name") + ">"
					+ name(link, "destTable") + "." + link.getJSONObject("destField").get("name") + " " + link.get("linkType"));
		}
		return links;
	}

	private static String name(JSONObject link, String table) {
		return link.getJSONObject(table).getString("name");
	}

	/**
	 * Every test builds its own database ds, so links made in one test never show up in another.
	 * Arguments travel as a JSON array string. Answers the pane's client id.
	 */
	private static String pane(String ds, String... tables) throws Exception {
		ShopDatabase.create(c, ds);
		addTables(c, ds, "ORDERS", "CUSTOMER", "PRODUCT");
		String pane = (String) call(c, "RelationPaneService", "createRelationPane", "['DS." + ds + "']");
		for (String table : tables) {
			call(c, "RelationPaneService", "addTable", "['" + pane + "','TAB." + ds + ".PUBLIC." + table + "','BASIC_TABLE']");
		}
		return pane;
	}

	@Test
	public void relationViewIsLinkedSavedAndReopened() throws Exception {
		String p = pane("rel", "ORDERS", "CUSTOMER", "PRODUCT");
		assertEquals(3, ((JSONArray) call(c, "RelationPaneService", "getTables", "['" + p + "']")).length());
		// The foreign keys of ORDERS give two inner joins.
		assertEquals("[ORDERS.CUSTOMER_ID>CUSTOMER.ID InnerJoin, ORDERS.PRODUCT_ID>PRODUCT.ID InnerJoin]",
				links(call(c, "RelationPaneService", "autoAddLinksByForeignKey", "['" + p + "']")).toString());
		// The same pair of fields, given in the reverse direction, counts as a duplicate even with
		// another join type.
		assertTrue(error(c, "RelationPaneService", "addLink", "['" + p + "','TAB.rel.PUBLIC.CUSTOMER','FIELD.rel.PUBLIC.CUSTOMER.ID',"
				+ "'TAB.rel.PUBLIC.ORDERS','FIELD.rel.PUBLIC.ORDERS.CUSTOMER_ID','LeftJoin',null]").contains("META_DUPLICATE_LINK"));
		String byName = (String) call(c, "RelationPaneService", "addLink", "['" + p + "','TAB.rel.PUBLIC.CUSTOMER','FIELD.rel.PUBLIC.CUSTOMER.NAME',"
				+ "'TAB.rel.PUBLIC.PRODUCT','FIELD.rel.PUBLIC.PRODUCT.NAME','LeftJoin',null]");
		// Index 1 is the ORDERS-PRODUCT link; this relies on the listing order asserted above.
		String product = ((JSONArray) call(c, "RelationPaneService", "getTableLinks", "['" + p + "']")).getJSONObject(1).getString("id");
		// Changes both the join type and the join expression of that link.
		call(c, "RelationPaneService", "updateLink", "['" + p + "','" + product + "','RightJoin','^T_1^.PRODUCT_ID = ^T_2^.ID']");
		call(c, "RelationPaneService", "deleteLink", "['" + p + "','" + byName + "']");

		// Answers the saved view's id; opening it again gives a new client id.
		String view = (String) call(c, "RelationPaneService", "save", "['" + p + "','L1','orders','订单关系','d',true]");
		String reopened = (String) call(c, "RelationPaneService", "openRelationPane", "['" + view + "']");
		assertEquals("L1", call(c, "RelationPaneService", "getLayout", "['" + reopened + "']"));
		assertEquals("{\"name\":\"orders\",\"alias\":\"订单关系\",\"desc\":\"d\"}", call(c, "RelationPaneService", "getInfo", "['" + reopened + "']"));
		Object saved = call(c, "RelationPaneService", "getTableLinks", "['" + reopened + "']");
		assertEquals("[ORDERS.CUSTOMER_ID>CUSTOMER.ID InnerJoin, ORDERS.PRODUCT_ID>PRODUCT.ID RightJoin]", links(saved).toString());
		assertEquals("^T_1^.PRODUCT_ID = ^T_2^.ID", ((JSONArray) saved).getJSONObject(1).get("expression"));

		// a table taken out and put back brings its saved links back, usable in the next requests
		assertEquals(1, links(call(c, "RelationPaneService", "deleteTable", "['" + reopened + "','TAB.rel.PUBLIC.PRODUCT']")).size());
		assertEquals(1, links(call(c, "RelationPaneService", "addTable", "['" + reopened + "','TAB.rel.PUBLIC.PRODUCT','BASIC_TABLE']")).size());
		// The restored ORDERS-PRODUCT link counts as present, so no foreign-key link is added
		// twice.
		assertEquals(0, links(call(c, "RelationPaneService", "autoAddLinksByForeignKey", "['" + reopened + "']")).size());
		// Saves the new layout to the view, as reopening it shows.
		call(c, "RelationPaneService", "update", "['" + reopened + "','L2']");
		assertEquals("L2", call(c, "RelationPaneService", "getLayout",
				"['" + call(c, "RelationPaneService", "openRelationPane", "['" + view + "']") + "']"));
		assertEquals("[ID, 客户编号, PRODUCT_ID, QTY, AMOUNT, ORDER_TIME]", // the pane leaves the table's fields as they are
				com.galtanor.basicdata.ShopDatabase.values(call(c, "DataSourceService", "getFields", "['TAB.rel.PUBLIC.ORDERS']"), "alias").toString());
	}

	@Test
	public void autoLinksJoinEachPairOfTablesOnce() throws Exception {
		String p = pane("auto", "ORDERS", "CUSTOMER", "PRODUCT");
		// same alias: ORDERS.CUSTOMER_ID and CUSTOMER.ID are both commented 客户编号; ID is the alias of ORDERS.ID and PRODUCT.ID
		assertEquals("[ORDERS.CUSTOMER_ID>CUSTOMER.ID InnerJoin, ORDERS.ID>PRODUCT.ID InnerJoin]",
				links(call(c, "RelationPaneService", "autoAddLinksByColumnsAlias", "['" + p + "']")).toString());
		// Every pair already has a link, so nothing is added, even though PRODUCT_ID is the
		// foreign key.
		assertEquals("[]", links(call(c, "RelationPaneService", "autoAddLinksByForeignKey", "['" + p + "']")).toString());
		// Only CUSTOMER-PRODUCT is left unjoined. ID is shared by all three tables, but those
		// pairs are taken.
		assertEquals("[CUSTOMER.NAME>PRODUCT.NAME InnerJoin]",
				links(call(c, "RelationPaneService", "autoAddLinksByColumnsName", "['" + p + "']")).toString());
		assertEquals(3, links(call(c, "RelationPaneService", "getTableLinks", "['" + p + "']")).size());
		// A table that does not exist answers null.
		assertEquals(null, call(c, "RelationPaneService", "addTable", "['" + p + "','TAB.auto.PUBLIC.NOTHING','BASIC_TABLE']"));
	}

	@Test
	public void businessViewPaneDrawsSavedLinksAndTakesThemAwayWithTheirTable() throws Exception {
		String p = pane("bv", "ORDERS", "CUSTOMER", "PRODUCT");
		call(c, "RelationPaneService", "autoAddLinksByForeignKey", "['" + p + "']");
		call(c, "RelationPaneService", "save", "['" + p + "','L','all','all','',false]");

		// Index 0 of the created view is its client id; index 1 holds the query id.
		JSONArray view = (JSONArray) call(c, "BusinessViewService", "createBusinessView", "['DS.bv',false]");
		JSONObject model = (JSONObject) call(c, "RelationPaneService", "createRelationPaneForBusinessView",
				"['" + view.get(0) + "','" + view.getJSONObject(1).get("id") + "']");
		String b = model.getString("clientId");
		for (String table : new String[] { "ORDERS", "CUSTOMER", "PRODUCT" }) {
			call(c, "RelationPaneService", "addTable", "['" + b + "','TAB.bv.PUBLIC." + table + "','BASIC_TABLE']");
		}
		// The links saved by the relation pane above appear once the tables are added.
		assertEquals(2, links(call(c, "RelationPaneService", "getTableLinks", "['" + b + "']")).size());
		// Here deleteTable answers the links it took away; the remaining link is listed next.
		assertEquals("[ORDERS.CUSTOMER_ID>CUSTOMER.ID InnerJoin]",
				links(call(c, "RelationPaneService", "deleteTable", "['" + b + "','TAB.bv.PUBLIC.CUSTOMER']")).toString());
		assertEquals("[ORDERS.PRODUCT_ID>PRODUCT.ID InnerJoin]", links(call(c, "RelationPaneService", "getTableLinks", "['" + b + "']")).toString());
	}
}
