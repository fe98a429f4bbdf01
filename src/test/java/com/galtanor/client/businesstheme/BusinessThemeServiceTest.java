package com.galtanor.client.businesstheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;

import com.galtanor.client.Shop;

/**
 * Business themes edited, saved, reopened, updated and deleted through the remote BusinessThemeService, their
 * attributes linked to parameters, and the data source's calculated fields they use.
 */
public class BusinessThemeServiceTest {

	/**
	 * Shared by all tests of the class, which share one database and catalog, so each test uses
	 * its own theme names.
	 */
	private static TestServer server;

	private static Shop shop;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("BusinessThemeServiceTest");
		ClientConnector connector = server.open("admin", "manager");
		shop = new Shop(connector, "themeshop");
	}

	@AfterClass
	public static void stop() throws Exception {
		shop.db.close();
		server.stop();
	}

	private static String aliases(Object objects) {
		StringBuilder buff = new StringBuilder();
		JSONArray list = (JSONArray) objects;
		for (int i = 0; i < list.length(); i++) {
			buff.append(i == 0 ? "" : ",").append(list.getJSONObject(i).getString("alias"));
		}
		return buff.toString();
	}

	@Test
	public void themeEditedSavedReopenedUpdatedAndDeleted() {
		String client = (String) shop.call("BusinessThemeService", "createTheme", shop.ds, "sales", "Sales", "");
		JSONObject customer = (JSONObject) shop.call("BusinessThemeService", "createBusinessObjectByTable", client,
				"CREATE", null, shop.table("CUSTOMER"));
		// One attribute per column, in table order.
		assertEquals("ID,NAME,CITY,BIRTH", aliases(customer.getJSONArray("attributes")));
		String money = ((JSONObject) shop.call("BusinessThemeService", "createBusinessObject", client, null, "money",
				"Money", "")).getString("id");
		shop.call("BusinessThemeService", "createBusinessAttribute", client, money, "total", "Total", "", "DOUBLE", "",
				"", "sum(^C_" + shop.field("ORDERS.AMOUNT") + "^)", "NO", Boolean.TRUE);
		String place = ((JSONObject) shop.call("BusinessThemeService", "createBusinessObject", client,
				customer.getString("id"), "place", "Place", "")).getString("id");
		// After the move, CUSTOMER holds the child object Place and the attributes ID, NAME and
		// BIRTH.
		shop.call("BusinessThemeService", "moveBusinessAttribute", client, "BIZATTR.themeshop.sales.CUSTOMER.CITY",
				place);
		// The attribute is named CITY, so true here means the name check ignores case.
		assertTrue((Boolean) shop.call("BusinessThemeService", "isExistName", client, "CREATE", "city",
				"BUSINESS_ATTRIBUTE"));
		assertEquals("THEME.themeshop.sales",
				shop.call("BusinessThemeService", "saveAs", client, "BUSINESS_THEMES", null, "Sales", "first"));

		String opened = (String) shop.call("BusinessThemeService", "openTheme", "THEME.themeshop.sales");
		assertEquals("CUSTOMER,Money", aliases(shop.call("BusinessThemeService", "getThemeChildren", opened)));
		// Children come as two lists: child objects first, then attributes.
		JSONArray children = (JSONArray) shop.call("BusinessThemeService", "getBusinessObjectChildren", opened,
				"BIZOBJ.themeshop.sales.CUSTOMER");
		assertEquals("Place", aliases(children.get(0)));
		assertEquals("ID,NAME,BIRTH", aliases(children.get(1)));
		shop.call("BusinessThemeService", "deleteBusinessObject", opened, "BIZOBJ.themeshop.sales.money");
		shop.call("BusinessThemeService", "update", opened, "Sales 2", "second");
		// the theme's own row is written too, not only its catalog node
		String again = (String) shop.call("BusinessThemeService", "openTheme", "THEME.themeshop.sales");
		JSONObject theme = (JSONObject) shop.call("BusinessThemeService", "getTheme", again);
		assertEquals("Sales 2/second", theme.getString("alias") + "/" + theme.getString("desc"));
		assertEquals("CUSTOMER", aliases(shop.call("BusinessThemeService", "getThemeChildren", again)));

		String other = (String) shop.call("BusinessThemeService", "createTheme", shop.ds, "sales", "Other", "");
		// A second theme with the saved name: the name check reports it and saveAs refuses it.
		assertTrue((Boolean) shop.call("BusinessThemeService", "isExistName", other, "CREATE", "", "BUSINESS_THEME"));
		assertEquals("META_BIZ_THEME_EXIST",
				shop.error("BusinessThemeService", "saveAs", other, "BUSINESS_THEMES", null, "Other", ""));

		shop.call("BusinessThemeService", "deleteElement", again);
		// Holds only while no other test saves a theme into BUSINESS_THEMES.
		assertEquals(0, ((JSONArray) shop.call("CatalogService", "getChildElements", "BUSINESS_THEMES")).length());
		// The code is not checked, only that opening the deleted theme fails.
		shop.error("BusinessThemeService", "openTheme", "THEME.themeshop.sales");
	}

	@Test
	public void attributesLinkedToParameters() {
		// An attribute keeps one reference, so the third call replaces the second. That leaves
		// links with two references (CITY and NAME), NAME pointing to name, and name used twice
		// (links and other).
		shop.call("BusinessThemeService", "addOneRef", "BIZATTR.themeshop.links.CITY", "PARAM.themeshop.city", "=");
		shop.call("BusinessThemeService", "addOneRef", "BIZATTR.themeshop.links.NAME", "PARAM.themeshop.city", "like");
		shop.call("BusinessThemeService", "addOneRef", "BIZATTR.themeshop.links.NAME", "PARAM.themeshop.name", "=");
		shop.call("BusinessThemeService", "addOneRef", "BIZATTR.themeshop.other.NAME", "PARAM.themeshop.name", "=");
		JSONArray refs = (JSONArray) shop.call("BusinessThemeService", "getRefByThemeId", "THEME.themeshop.links");
		assertEquals(2, refs.length());
		JSONObject name = ((JSONArray) shop.call("BusinessThemeService", "getRefByAttrId",
				"BIZATTR.themeshop.links.NAME")).getJSONObject(0);
		assertEquals("PARAM.themeshop.name/=", name.getString("paramid") + "/" + name.getString("operation"));
		assertEquals(2, ((JSONArray) shop.call("BusinessThemeService", "getRefByParamId", "PARAM.themeshop.name"))
				.length());
		// false: NAME's reference to city was replaced above.
		assertFalse((Boolean) shop.call("BusinessThemeService", "delOneRef", "BIZATTR.themeshop.links.NAME",
				"PARAM.themeshop.city"));
		assertTrue((Boolean) shop.call("BusinessThemeService", "delOneRef", "BIZATTR.themeshop.links.NAME",
				"PARAM.themeshop.name"));
		// With no reference left the answer is null, not an empty list.
		assertEquals(null, shop.call("BusinessThemeService", "getRefByAttrId", "BIZATTR.themeshop.links.NAME"));
	}

	@Test
	public void calcFieldsCreatedUpdatedAndUsedAsAttributes() {
		String folder = null;
		JSONArray nodes = (JSONArray) shop.call("CatalogService", "getChildElements", shop.ds);
		for (int i = 0; i < nodes.length(); i++) {
			// The last CALC_FIELDS node wins; folder stays null if the data source has none.
			if ("CALC_FIELDS".equals(nodes.getJSONObject(i).getString("type"))) {
				folder = nodes.getJSONObject(i).getString("id");
			}
		}
		String amount = "^C_" + shop.field("ORDERS.AMOUNT") + "^";
		String net = (String) shop.call("CalcFieldService", "createCaclField", shop.ds, folder, "net", "Net", "DOUBLE",
				"", "", amount + "*0.9", amount + " > 0", "AUTO", Boolean.TRUE);
		assertEquals("CALCFIELD.themeshop.net", net);
		// The name alone decides: "net" is refused whatever the other arguments.
		assertEquals("META_CALC_FIELD_EXIST", shop.error("CalcFieldService", "createCaclField", shop.ds, folder,
				"net", "", "DOUBLE", "", "", "1", "", "AUTO", Boolean.TRUE));
		// An empty alias becomes the name, so the alias then reads "net", no longer "Net".
		shop.call("CalcFieldService", "updateCaclField", net, "", "DOUBLE", "#,##0.00", "d", amount + "*0.8", "",
				"NO", Boolean.FALSE);
		JSONObject field = (JSONObject) shop.call("CalcFieldService", "getCalcFieldById", net);
		assertEquals("net/" + amount + "*0.8/NO", field.getString("alias") + "/" + field.getString("expression") + "/"
				+ field.getString("isInGroup"));

		String client = (String) shop.call("BusinessThemeService", "createTheme", shop.ds, "calc", "Calc", "");
		String object = ((JSONObject) shop.call("BusinessThemeService", "createBusinessObject", client, null, "o", "O",
				"")).getString("id");
		// The attribute refers to the calc field by its token instead of copying its expression.
		JSONObject attribute = (JSONObject) shop.call("BusinessThemeService", "createBusinessAttributeByCalfield",
				client, "CREATE", object, net);
		assertEquals("^C_CALCFIELD.themeshop.net^/false", attribute.getString("expressionText") + "/"
				+ attribute.get("isBuildSql"));
	}
}
