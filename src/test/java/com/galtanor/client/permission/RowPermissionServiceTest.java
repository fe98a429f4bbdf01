package com.galtanor.client.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.oltp.GaltaNorModule;
import bof.sdk.ClientConnector;

import com.galtanor.client.Shop;
import com.galtanor.metadata.TransformRuleBO;

/**
 * What a user may see: user properties evaluated for the current user by their SQL, row permissions applied to
 * the SQL of a query for the users in their range, and the transform rules applied to shown values.
 */
public class RowPermissionServiceTest {

	private static TestServer server;

	private static Shop shop;

	private static ClientConnector admin;

	private static ClientConnector user;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("RowPermissionServiceTest");
		admin = server.open("admin", "manager");
		shop = new Shop(admin, "rowshop");
		shop.call("UserPropertyService", "createUserProperty", "city", "Cities", "select CITY from USERCITY where"
				+ " USERNAME = ^F_CurrentUserName()^ order by CITY", "", shop.ds, "STRING", "USER_PROPERTIES");
		user = server.open("user", "user");
	}

	@AfterClass
	public static void stop() throws Exception {
		user.close();
		shop.db.close();
		server.stop();
	}

	/** The SQL of a new visual query on customers and orders, as the given user builds it. */
	private static String sql(ClientConnector as) {
		JSONArray created = (JSONArray) as.remoteInvoke("BusinessViewService", "createBusinessView",
				new Object[] { shop.ds, Boolean.FALSE }).getResult();
		// The created view is an array: index 0 is the view's client id and index 1 an object
		// holding the query's id.
		String query = created.getJSONObject(1).getString("id");
		for (String field : new String[] { "CUSTOMER.NAME", "ORDERS.AMOUNT" }) {
			as.remoteInvoke("BusinessViewService", "createSelectField", new Object[] { created.getString(0), query,
					shop.field(field) });
		}
		String sql = (String) as.remoteInvoke("BusinessViewService", "getSqlString",
				new Object[] { created.getString(0) }).getResult();
		int where = sql.indexOf(" where ");
		return where < 0 ? "" : sql.substring(where).replaceAll("T\\d+\\.", "");
	}

	/**
	 * All three lists are always present. Only the one named by kind holds an element, with the
	 * given id as both id and name and descend true; the other two stay empty arrays.
	 */
	private static Map<String, Object> range(String kind, String id) {
		Map<String, Object> range = new HashMap<String, Object>();
		for (String list : new String[] { "users", "groups", "roles" }) {
			JSONArray elements = new JSONArray();
			if (list.equals(kind)) {
				elements.put(new JSONObject().put("id", id).put("name", id).put("descend", Boolean.TRUE));
			}
			range.put(list, elements);
		}
		return range;
	}

	@Test
	public void userPropertiesKeptAndEvaluatedForTheCurrentUser() {
		String since = (String) shop.call("UserPropertyService", "createUserProperty", "since", "Since",
				"select min(SINCE) from USERCITY where USERNAME = ^F_CurrentUserName()^", "", shop.ds, "DATE",
				"USER_PROPERTIES");
		String count = (String) shop.call("UserPropertyService", "createUserProperty", "count", "Count", "select 1",
				"", shop.ds, "STRING", "USER_PROPERTIES");
		// A name already in use is refused even with a different alias and SQL.
		assertEquals("USER_PROPERTY_NAME_EXIST", shop.error("UserPropertyService", "createUserProperty", "city", "",
				"select 1", "", shop.ds, "STRING", "USER_PROPERTIES"));
		assertEquals("USER_PROPERTY_IS_NULL", shop.error("UserPropertyService", "createUserProperty", "", "", "select 1",
				"", shop.ds, "STRING", "USER_PROPERTIES"));
		// The name stays "count"; only the alias, description, SQL, data source and type change,
		// as the read by name below shows.
		shop.call("UserPropertyService", "updateUserProperty", count, "Counted", "d", "select count(*) from USERCITY"
				+ " where USERNAME = ^F_CurrentUserID()^", shop.ds, "INTEGER");
		JSONArray all = (JSONArray) shop.call("UserPropertyService", "getAllProperties");
		// Listed by name, not in creation order: since was created before count.
		assertEquals("city,count,since", all.getJSONObject(0).getString("name") + "," + all.getJSONObject(1)
				.getString("name") + "," + all.getJSONObject(2).getString("name"));
		assertEquals("Counted", ((JSONObject) shop.call("UserPropertyService", "getUserPropertyByName", "count"))
				.getString("alias"));

		// a date property is a list of quoted dates that the data source takes
		String born = shop.createParam("born", "STRING", "SQL",
				"select NAME, NAME from CUSTOMER where BIRTH < ^A_since^ and ^A_count^ = 0 order by NAME");
		// The same parameter SQL yields different rows per caller, because ^A_since^ and ^A_count^
		// are evaluated for the user who calls.
		assertEquals("Ann/Ann,Bob/Bob,Cid/Cid", Shop.rows(shop.call("ParamService", "getParamStandbyValue", born)));
		assertEquals("Ann/Ann,Cid/Cid", Shop.rows(user.remoteInvoke("ParamService", "getParamStandbyValue",
				new Object[] { born }).getResult()));

		// An AssertionError is not a RuntimeException, so it escapes the catch and fails the test.
		try {
			user.remoteInvoke("UserPropertyService", "deleteUserProperty", new Object[] { since });
			throw new AssertionError("deleted by a user");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NO_PERMISSION"));
		}
		shop.call("UserPropertyService", "deleteUserProperty", since);
		// A second delete of the same id is refused.
		assertEquals("USER_PROPERTY_NOT_EXIST", shop.error("UserPropertyService", "deleteUserProperty", since));
	}

	@Test
	public void rowPermissionAppliedToTheUsersInItsRange() {
		String table = shop.table("CUSTOMER");
		// ^C_...^ names a column by its field id and ^A_...^ a user property.
		String expression = "^C_" + shop.field("CUSTOMER.CITY") + "^ in ^A_city^";
		assertEquals("", sql(user));
		shop.call("RowPermissionService", "setRowPermission", table, expression, range("users", "USER"), 1, 1);
		assertEquals("[\"" + table + "\"]", shop.call("RowPermissionService", "getTablesWithPermission", shop.ds,
				"PUBLIC").toString());
		JSONObject read = (JSONObject) shop.call("RowPermissionService", "getRowPermissionByTableIdForClient", table);
		// The range was passed with "USER" as its name, but the read answers the user's stored
		// name.
		assertEquals("普通用户/" + expression, read.getJSONObject("applyRange").getJSONArray("users").getJSONObject(0)
				.getString("name") + "/" + read.getString("expression"));
		assertFalse((Boolean) shop.call("RowPermissionService", "isApplyRangeEmpty", table));
		assertEquals(" where (CITY in ('Rome'))", sql(user));
		// The admin is outside the range, so the admin's query is not restricted.
		assertEquals("", sql(admin));

		// Setting the permission again replaces the first one. The admin's city property yields
		// two values, each quoted in the in list.
		shop.call("RowPermissionService", "setRowPermission", table, expression, range("groups", "GROUP"), 2, 1);
		assertEquals(" where (CITY in ('Paris','Rome'))", sql(admin));
		// not applicable: everyone outside the range is restricted
		shop.call("RowPermissionService", "setRowPermission", table, expression, range("roles", "ADMINS"), 2, 0);
		assertEquals("", sql(admin));
		assertEquals(" where (CITY in ('Rome'))", sql(user));
		assertEquals(2, shop.call("RowPermissionService", "getPriorityByTableId", table));

		shop.call("RowPermissionService", "deleteRowPermissionByTableId", table);
		assertNull(shop.call("RowPermissionService", "getRowPermissionByTableIdForClient", table));
		assertEquals("META_ROW_PERMISSION_NOT_EXIST", shop.error("RowPermissionService",
				"deleteRowPermissionByTableId", table));
		// Once the permission is deleted, the user's query is unrestricted again.
		assertEquals("", sql(user));

		// a user who may read the row permissions sets none
		shop.call("CatalogService", "setAssignedPermissions", "ROW_PERMISSION", true,
				JSONArray.fromString("[{assignee:{type:USER,id:USER},purviews:[READ]}]"));
		try {
			user.remoteInvoke("RowPermissionService", "setRowPermission", new Object[] { table, expression,
					range("users", "USER"), 1, 1 });
			throw new AssertionError("set by a reader");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NO_PERMISSION"));
		}
	}

	@Test
	public void transformRulesKeptListedAndAppliedToShownValues() {
		String cities = (String) shop.call("TransformRuleService", "createTransformRule", shop.ds, "TRANSFORMRULES",
				"cities", "Cities", "", "CONSTLIST", "[[\"Paris\",\"Parigi\"]]", "");
		String names = (String) shop.call("TransformRuleService", "createTransformRule", shop.ds, "TRANSFORMRULES",
				"names", "", "", "SQL", "select ID, NAME from CUSTOMER", "{\"sql_value\":\"ID\",\"sql_alias\":\"NAME\"}");
		// Refused because the alias "Cities" is taken, even though the name "other" is new.
		assertEquals("SYSRES_DUPLICATE_NAME", shop.error("TransformRuleService", "createTransformRule", shop.ds,
				"TRANSFORMRULES", "other", "Cities", "", "CONSTLIST", "[]", ""));
		shop.call("TransformRuleService", "updateTransformRule", cities, "City names", "", "CONSTLIST",
				"[[\"Paris\",\"Parigi\"],[\"Rome\",\"Roma\"]]", "");
		assertEquals("City names", ((JSONObject) shop.call("TransformRuleService", "getTransformRuleById", cities))
				.getString("alias"));
		JSONArray listed = (JSONArray) shop.call("BusinessViewService", "getAllTransformRulesByDataSourceId", shop.ds);
		// The listing uses the rule id as "name" and the alias as "value". When the alias is empty
		// it falls back to the rule's name, as "names" shows.
		assertEquals(cities + "=City names," + names + "=names", listed.getJSONObject(0).getString("name") + "="
				+ listed.getJSONObject(0).getString("value") + "," + listed.getJSONObject(1).getString("name") + "="
				+ listed.getJSONObject(1).getString("value"));
		// An unknown data source yields an empty list rather than an error.
		assertEquals(0, ((JSONArray) shop.call("BusinessViewService", "getAllTransformRulesByDataSourceId", "DS.no"))
				.length());

		// as a report page shows its values, on this thread without a request
		try {
			TransformRuleBO rules = new TransformRuleBO();
			// A value missing from the list, or a null rule, comes back unchanged.
			assertEquals("Roma/Oslo/Rome", rules.transformString("Rome", cities) + "/" + rules.transformString("Oslo",
					cities) + "/" + rules.transformString("Rome", null));
			// The SQL rule maps ID to NAME; an id with no row (9) comes back as it was.
			assertEquals("Bob/9", rules.transformInteger(2, names) + "/" + rules.transformInteger(9, names));
		} finally {
			// Ends the work the rules started on this thread, also when an assertion fails.
			GaltaNorModule.getInstance().getDaoModule().doRollback();
		}
	}
}
