package com.galtanor.client.businessview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.oltp.GaltaNorModule;
import bof.util.ValueType;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;

import com.galtanor.client.Shop;
import com.galtanor.expression.MultiValue;
import com.galtanor.expression.NumValue;
import com.galtanor.expression.ParamValue;
import com.galtanor.metadata.BusinessViewBO;
import com.galtanor.metadata.OutputParameter;

/**
 * Business views designed through the remote BusinessViewService as the browser does it: the four kinds of query,
 * their parts, save, reopen, overwrite, delete and audit, a view used inside another; with the expression tokens,
 * the resource references and the table information the designer shows.
 */
public class BusinessViewServiceTest {

	/**
	 * Shared by all tests, which save their views under different names.
	 */
	private static TestServer server;

	private static Shop shop;

	private static final String BV = "BusinessViewService";

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("BusinessViewServiceTest");
		ClientConnector connector = server.open("admin", "manager");
		shop = new Shop(connector, "viewshop");
		// The aliases "city alias" and "minamt alias" asserted below come from createParam.
		shop.createParam("city", "STRING", "SQL", "select distinct CITY, CITY from CUSTOMER");
		shop.createParam("minamt", "DOUBLE", "CONSTLIST", "[[\"10\",\"ten\"]]");
	}

	@AfterClass
	public static void stop() throws Exception {
		shop.db.close();
		server.stop();
	}

	private static String sql(String client) {
		return (String) shop.call(BV, "getSqlString", client);
	}

	private static String ids(Object list, String property) {
		StringBuilder buff = new StringBuilder();
		for (int i = 0; i < ((JSONArray) list).length(); i++) {
			buff.append(i == 0 ? "" : ",").append(((JSONArray) list).getJSONObject(i).getString(property));
		}
		return buff.toString();
	}

	/** The customers' order totals of a city, over the linked tables: client id and main query id. */
	private static String[] salesView() {
		// FALSE makes a visual query: element 0 is the client id, element 1 the main query.
		JSONArray created = (JSONArray) shop.call(BV, "createBusinessView", shop.ds, Boolean.FALSE);
		String client = created.getString(0);
		String query = created.getJSONObject(1).getString("id");
		for (String field : new String[] { "CUSTOMER.NAME", "CUSTOMER.CITY", "ORDERS.AMOUNT" }) {
			shop.call(BV, "createSelectField", client, query, shop.field(field));
		}
		// SUM on AMOUNT makes NAME and CITY the group by columns.
		shop.call(BV, "setSelectFieldInfo", client, query, shop.field("ORDERS.AMOUNT"), "Total", "SUM", "");
		shop.call(BV, "setWhereExpression", client, query, "^C_" + shop.field("CUSTOMER.CITY") + "^ = ^P_"
				+ shop.param("city") + "^");
		shop.call(BV, "setHavingExpression", client, query, "sum(^C_" + shop.field("ORDERS.AMOUNT") + "^) >= ^P_"
				+ shop.param("minamt") + "^");
		return new String[] { client, query };
	}

	private static String save(String client, String name) {
		// The alias is the name plus " view"; resourcesUsingAResource looks for "used view".
		return (String) shop.call(BV, "saveAs", client, "DEFAULT_TREENODE", name, name + " view", "");
	}

	private static String open(String view) {
		// Each open gives a new client id at element 0. Element 2 is keyed by query id.
		return ((JSONArray) shop.call(BV, "openBusinessView", view)).getString(0);
	}

	@Test
	public void visualQueryJoinsTheLinkedTablesAndGroupsByTheOthers() {
		String[] view = salesView();
		// The unknown field is refused and leaves the query as it was: the SQL below still has
		// three fields.
		assertEquals("BUSINESSVIEW_RUNTIME_CREATE_FIELD_ERROR",
				shop.error(BV, "createSelectField", view[0], view[1], shop.field("NOPE.X")));
		String sql = sql(view[0]);
		// Table aliases T<n> and column aliases F<n> are numbered, so \1 stands for CUSTOMER and
		// \2 for ORDERS. Parameter tokens stay in the SQL.
		assertTrue(sql, Pattern.matches("select (T\\d+)\\.NAME as F\\d+, \\1\\.CITY as F\\d+, SUM\\((T\\d+)\\.AMOUNT\\)"
				+ " as F\\d+ from PUBLIC\\.CUSTOMER \\1 inner join PUBLIC\\.ORDERS \\2 on \\1\\.ID = \\2\\.CUST_ID"
				+ " where \\(\\1\\.CITY = \\^P_PARAM\\.viewshop\\.city\\^\\) group by \\1\\.NAME, \\1\\.CITY"
				+ " having sum\\(\\2\\.AMOUNT\\) >= \\^P_PARAM\\.viewshop\\.minamt\\^", sql));
		// The formatted SQL keeps the field tokens instead of table aliases.
		assertTrue((String) shop.call(BV, "getFormatedSqlString", view[0]),
				((String) shop.call(BV, "getFormatedSqlString", view[0])).startsWith("SELECT ^C_" + shop.field(
						"CUSTOMER.NAME") + "^ as F"));
		JSONObject expressions = (JSONObject) shop.call(BV, "getExpressions", view[0], view[1]);
		// The where expression as tokens: the field, the text " = ", the parameter.
		assertEquals("FIELD,TEXT,PARAM", ids(expressions.getJSONArray("whereExpression"), "type"));
		assertEquals("NAME,CITY,AMOUNT", ids(shop.call(BV, "getOutputFieldList", view[0]), "alias"));
		// Parameters follow their order in where and having.
		assertEquals("city alias,minamt alias", ids(shop.call(BV, "getOutputParameters", view[0]), "alias"));
	}

	@Test
	public void textRawSqlAndProcedureQueries() {
		// A statement that selects no fields is refused.
		assertEquals("BUSINESSVIEW_SELECT_FIELD_NULL", shop.error(BV, "checkTextQueryValid", "delete from ORDERS"));
		String text = ((JSONArray) shop.call(BV, "createBusinessView", shop.ds, Boolean.TRUE)).getString(0);
		shop.call(BV, "createTextQuery", text, "select NAME as n from CUSTOMER");
		// Trailing line breaks are dropped from the SQL, and output field names come from the
		// column aliases n and c.
		shop.call(BV, "setTextQueryValue", text, "select NAME as n, CITY as c from CUSTOMER where CITY = ^P_"
				+ shop.param("city") + "^\n\n");
		assertEquals("select NAME as n, CITY as c from CUSTOMER where CITY = ^P_PARAM.viewshop.city^", sql(text));
		assertEquals("n,c", ids(shop.call(BV, "getOutputFieldList", text), "name"));
		String reopened = open(save(text, "text"));
		// After save and reopen, the stored text ends with ";\n".
		assertEquals("select NAME as n, CITY as c from CUSTOMER where CITY = ^P_PARAM.viewshop.city^;\n",
				shop.call(BV, "getTextQueryValue", reopened));
		shop.call(BV, "setTextQueryValue", text, ""); // the designer's SQL box emptied
		assertEquals("", shop.call(BV, "getTextQueryValue", text));
		// An empty text has no output fields to check, so the answer is null.
		assertEquals(null, shop.call(BV, "checkOutputFields", text));

		String raw = ((JSONArray) shop.call(BV, "createBusinessView", shop.ds, Boolean.TRUE)).getString(0);
		shop.call(BV, "createRawSqlQuery", raw, "select 1 from ORDERS");
		// "\r\n" is trimmed as "\n" is.
		shop.call(BV, "setRawSqlQueryValue", raw, "select OID from ORDERS where AMOUNT >= ^P_" + shop.param("minamt")
				+ "^\r\n");
		assertEquals("select OID from ORDERS where AMOUNT >= ^P_PARAM.viewshop.minamt^", sql(raw));
		assertEquals("minamt alias", ids(shop.call(BV, "getOutputParameters", raw), "alias"));
		shop.call(BV, "setRawSqlQueryValue", raw, "");
		assertEquals("", shop.call(BV, "getRawSqlQueryValue", raw));

		// Shop leaves out procedures when adding tables, so BIGORDERS is registered here. Its id
		// is PROC.<data source>.<catalog>.<schema>.<name>.
		JSONObject function = new JSONObject();
		function.put("name", "BIGORDERS");
		function.put("schema", "PUBLIC");
		function.put("catalog", "PUBLIC");
		function.put("type", "PROC");
		shop.call("DataSourceService", "addProcedures", shop.ds, new JSONArray().put(function));
		String procId = "PROC.viewshop.PUBLIC.PUBLIC.BIGORDERS";
		JSONObject proc = new JSONObject();
		proc.put("id", procId);
		proc.put("params", shop.call("DataSourceService", "autoDetectProcedure", procId));
		// The result set is detected by running the procedure with MINAMT 50.
		proc.put("fields", shop.call("DataSourceService", "autoDetectProcedureResultSet", proc, Arrays.asList("50")));
		shop.call("DataSourceService", "updateProcedure", proc);
		String client = ((JSONArray) shop.call(BV, "createBusinessView", shop.ds, Boolean.TRUE)).getString(0);
		String query = ((JSONObject) shop.call(BV, "createProcedureQuery", client, procId)).getString("id");
		String procParam = ((JSONArray) shop.call(BV, "getProcParams", client, query)).getJSONObject(0).getString("id");
		shop.call(BV, "bindParamToProcParam", client, query, procParam, shop.param("minamt"));
		// Field ids replace the PROC. prefix with PROCFIELD. and append the column name.
		shop.call(BV, "updateProcSelectFields", client, query, Arrays.asList(procId.replace("PROC.", "PROCFIELD.")
				+ ".OID", procId.replace("PROC.", "PROCFIELD.") + ".AMOUNT"));
		assertEquals("OID,AMOUNT", ids(shop.call(BV, "getOutputFieldList", client), "name"));
		String procView = save(client, "proc");
		JSONArray reopenedProc = (JSONArray) shop.call(BV, "openBusinessView", procView);
		String opened = reopenedProc.getString(0);
		// Element 2 has one key, the id of the reopened query.
		String openedQuery = reopenedProc.getJSONObject(2).keys().next();
		assertEquals("{\"PROCPARAM.viewshop.PUBLIC.PUBLIC.BIGORDERS.MINAMT\":\"PARAM.viewshop.minamt\"}",
				shop.call(BV, "getParamMap", opened, openedQuery).toString());
		// A procedure query's SQL is the bound parameter token alone.
		assertEquals("^P_PARAM.viewshop.minamt^", sql(opened));
		String report = ((JSONObject) shop.call("ClientReportService", "openQuery", "MEM." + procView)).getString("clientId");
		// The report parameter id is OutputParameter.<view id>.<name>. 50 matches orders 10
		// (100.50) and 12 (300), so two rows.
		shop.call("ClientReportService", "setParamValue", report, "OutputParameter." + procView + ".minamt", "50", "50");
		assertEquals(2, shop.call("ClientReportService", "executeQuery", report));
	}

	@Test
	public void calcFieldsWarningsHeadersAndParameterLayoutSavedAndReopened() {
		String[] view = salesView();
		String amount = "^C_" + shop.field("ORDERS.AMOUNT") + "^";
		String twice = (String) shop.call(BV, "createBusinessViewCalcField", view[0], "twice", "Twice", "DOUBLE", "",
				"", amount + "*2", "c1", "AUTO", Boolean.TRUE);
		// TWICE is refused: calc field names are compared ignoring case.
		assertEquals("META_CALC_FIELD_EXIST", shop.error(BV, "createBusinessViewCalcField", view[0], "TWICE", "",
				"DOUBLE", "", "", "1", "", "AUTO", Boolean.TRUE));
		shop.call(BV, "updateBusinessViewCalcField", view[0], twice, "twice", "Twice", "DOUBLE", "", "", amount + "*2",
				amount + " > 0", "AUTO", Boolean.TRUE);
		shop.call(BV, "createSelectField", view[0], view[1], twice);
		String warning = (String) shop.call(BV, "createWarning", view[0], "big", amount + " > 100", "{\"c\":\"red\"}");
		shop.call(BV, "createWarning", view[0], "small", amount + " < 10", "{\"c\":\"blue\"}");
		shop.call(BV, "updateWarning", view[0], warning, "huge", amount + " > 200", "{\"c\":\"red\"}");
		JSONArray outputs = (JSONArray) shop.call(BV, "getOutputFieldList", view[0]);
		shop.call(BV, "setOutputFieldInfo", view[0], outputs.getJSONObject(0).getString("id"), "alias", "Customer");
		assertEquals("BUSINESSVIEW_SET_PROP_ERROR", shop.error(BV, "setOutputFieldInfo", view[0], outputs
				.getJSONObject(0).getString("id"), "nope", "x"));
		// Element 0 is city, which comes first from the where expression.
		String cityParam = ((JSONArray) shop.call(BV, "getOutputParameters", view[0])).getJSONObject(0).getString("id");
		shop.call(BV, "setOutputParamInfo", view[0], cityParam, "publicParam", "false");
		shop.call(BV, "setOutputParamInfo", view[0], cityParam, "alias", "Town");
		shop.call(BV, "setMultiHeaders", view[0], "[[{\"id\":\"h\",\"label\":\"Who\",\"fieldid\":\""
				+ outputs.getJSONObject(0).getString("id") + "\",\"fieldlabel\":\"Customer\"}]]");
		shop.call(BV, "setParamLayout", view[0], "[[{\"id\":\"" + cityParam + "\",\"name\":\"Town\",\"colspan\":2}]]");
		// The missing folder is refused; the view is then saved into DEFAULT_TREENODE.
		assertEquals("CATALOG_ELEMENT_NOT_FOUND", shop.error(BV, "saveAs", view[0], "NO_FOLDER", "x", "x", ""));

		String id = save(view[0], "parts");
		String opened = open(id);
		JSONObject calc = ((JSONArray) shop.call(BV, "getBusinessViewCalcFieldList", opened)).getJSONObject(0);
		// Saved calc field ids take the view id, and the condition set by the update is kept.
		assertEquals("BizViewCalcField." + id + ".twice/" + amount + " > 0", calc.getString("id") + "/"
				+ calc.getString("condition"));
		assertTrue(sql(opened), sql(opened).contains(".AMOUNT*2 as F"));
		// Warnings keep their creation order; the first was renamed to huge.
		assertEquals("huge,small", ids(shop.call(BV, "getWarnings", opened), "name"));
		assertEquals("Customer,CITY,AMOUNT,Twice", ids(shop.call(BV, "getOutputFieldList", opened), "alias"));
		assertEquals("Town,minamt alias", ids(shop.call(BV, "getOutputParameters", opened), "alias"));
		JSONArray headers = JSONArray.fromString((String) shop.call(BV, "getMultiHeaders", opened));
		// The saved headers hold one row per output field. Fields with no header set take their
		// alias: CITY, AMOUNT, Twice.
		assertEquals("Who,CITY,AMOUNT,Twice", headers.getJSONArray(0).getJSONObject(0).getString("label") + ","
				+ headers.getJSONArray(1).getJSONObject(0).getString("label") + "," + headers.getJSONArray(2)
				.getJSONObject(0).getString("label") + "," + headers.getJSONArray(3).getJSONObject(0).getString(
				"label"));
		String layout = (String) shop.call(BV, "getParamLayout", opened);
		// Saving turns the client parameter ids into OutputParameter.<view id>.<name>. minamt is
		// added though the layout set only city.
		assertTrue(layout, layout.startsWith("[[{\"id\":\"OutputParameter." + id + ".city\",\"name\":\"Town\","));
		assertTrue(layout, layout.contains("OutputParameter." + id + ".minamt"));
	}

	@Test
	public void overwriteItselfAndAnotherView() {
		String first = save(salesView()[0], "first");
		String second = save(salesView()[0], "second");
		String client = open(first);
		String town = ((JSONArray) shop.call(BV, "getOutputFieldList", client)).getJSONObject(1).getString("id");
		shop.call(BV, "setOutputFieldInfo", client, town, "alias", "Town");
		// A null target overwrites the opened view itself and answers its id.
		assertEquals(first, shop.call(BV, "overwrite", client, null, "changed"));
		JSONObject table = (JSONObject) shop.call("CommonService", "getTableInfo", first, "BUSINESS_VIEW");
		assertEquals("NAME,Town,AMOUNT", ids(table.getJSONArray("fields"), "alias"));
		// onto another view: its fields belong to it, the source keeps its own
		shop.call(BV, "overwrite", client, second, "copied");
		table = (JSONObject) shop.call("CommonService", "getTableInfo", second, "BUSINESS_VIEW");
		assertEquals("NAME,Town,AMOUNT", ids(table.getJSONArray("fields"), "alias"));
		assertTrue(ids(table.getJSONArray("fields"), "id").startsWith("BizViewOutField." + second + "."));
		// The first view keeps its own three fields.
		assertEquals(3, ((JSONObject) shop.call("CommonService", "getTableInfo", first, "BUSINESS_VIEW"))
				.getJSONArray("fields").length());
		// An unknown target is answered as a deleted view.
		assertEquals("BUSINESSVIEW_VIEW_DELETED", shop.error(BV, "overwrite", client, "NO_VIEW", null));
	}

	@Test
	public void deletedAndSubmittedForAudit() {
		String first = save(salesView()[0], "audited");
		String second = save(salesView()[0], "deleted");
		// Switched off in finally so that a failed assertion still leaves audit off for the other
		// tests on this server.
		shop.call("ConfigClientService", "updateSystemConfigs", new JSONArray().put(new JSONObject().put("key",
				"RESOURCES_AUDIT").put("value", "true")));
		try {
			// With audit on, element 2 of a new view is BLANK.
			assertEquals("BLANK", ((JSONArray) shop.call(BV, "createBusinessView", shop.ds, Boolean.TRUE)).get(2));
			shop.call(BV, "insertAudit", first, "QUERY", "WAITING");
			assertEquals(first, ids(shop.call("ResourceAuditService", "getAuditResultByStatus", "WAITING"), "resId"));
		} finally {
			shop.call("ConfigClientService", "updateSystemConfigs", new JSONArray().put(new JSONObject().put("key",
					"RESOURCES_AUDIT").put("value", "false")));
		}
		shop.call(BV, "delete", open(second), "");
		shop.call(BV, "delete", first);
		assertEquals("BUSINESSVIEW_VIEW_DELETED", shop.error(BV, "openBusinessView", second));
		assertEquals("deleted", ((JSONObject) shop.call("CommonService", "getTableInfo", first, "BUSINESS_VIEW"))
				.getString("name"));
	}

	@Test
	public void viewInsideAnotherIsReadWithItsLatestDefinition() {
		String designer = salesView()[0];
		String inner = save(designer, "inner");
		// The designer is closed so the outer view reads the saved definition.
		shop.call(BV, "closeBusinessView", designer);
		JSONArray created = (JSONArray) shop.call(BV, "createBusinessView", shop.ds, Boolean.FALSE);
		String query = created.getJSONObject(1).getString("id");
		// The saved view's children are its output fields in order: 0 NAME, 1 CITY, 2 AMOUNT.
		JSONArray innerFields = (JSONArray) shop.call("CatalogService", "getChildElements", inner);
		shop.call(BV, "createSelectField", created.getString(0), query, innerFields.getJSONObject(0).getString("id"));
		shop.call(BV, "createSelectField", created.getString(0), query, innerFields.getJSONObject(2).getString("id"));
		shop.call(BV, "setWhereExpression", created.getString(0), query, "^C_" + innerFields.getJSONObject(2)
				.getString("id") + "^ > 10");
		String outer = save(created.getString(0), "outer");
		// The outer view takes over the inner view's output parameters.
		assertEquals("city alias,minamt alias", ids(shop.call(BV, "getOutputParameters", open(outer)), "alias"));
		assertTrue(sql(open(outer)), sql(open(outer)).contains(".CITY = ^P_PARAM.viewshop.city^)"));

		// A second session changes and overwrites the inner view; the outer one must then show the
		// new where condition.
		ClientConnector other = server.open("admin", "manager");
		JSONArray opened = (JSONArray) other.remoteInvoke(BV, "openBusinessView", new Object[] { inner }).getResult();
		String innerQuery = opened.getJSONObject(2).keys().next();
		other.remoteInvoke(BV, "setWhereExpression", new Object[] { opened.getString(0), innerQuery,
				"^C_" + shop.field("CUSTOMER.CITY") + "^ = 'Rome'" });
		other.remoteInvoke(BV, "overwrite", new Object[] { opened.getString(0), null, null });
		other.close();
		assertTrue(sql(open(outer)), sql(open(outer)).contains(".CITY = 'Rome')"));
	}

	@Test
	public void textQueryBindsTheParameterValuesOfItsOutputParameters() {
		String client = ((JSONArray) shop.call(BV, "createBusinessView", shop.ds, Boolean.TRUE)).getString(0);
		shop.call(BV, "createTextQuery", client, "select NAME from CUSTOMER where CITY in (^P_" + shop.param("city")
				+ "^) and ID > ^P_" + shop.param("minamt") + "^");
		String id = save(client, "bound");
		// as the report's parameter panel does it, on this thread without a request
		try {
			BusinessViewBO view = new BusinessViewBO(id);
			Map<String, ParamValue> values = new HashMap<String, ParamValue>();
			values.put(OutputParameter.makeOutputParamID(id, "city"), new MultiValue("Paris,Rome", ValueType.STRING));
			values.put(OutputParameter.makeOutputParamID(id, "minamt"), new NumValue(1, ValueType.DOUBLE));
			// The SQL given is used, not the saved one. The multiple value gives 'Paris','Rome',
			// and the number 1 is printed without decimals.
			assertEquals("select ID from CUSTOMER where CITY in ('Paris','Rome') and ID > 1", view.runTextQuery(values,
					"select ID from CUSTOMER where CITY in (^P_" + shop.param("city") + "^) and ID > ^P_"
							+ shop.param("minamt") + "^"));
		} finally {
			// Ends the DAO work this thread started, whether or not the assertion passes.
			GaltaNorModule.getInstance().getDaoModule().doRollback();
		}
	}

	@Test
	public void expressionTextTurnedIntoTokens() {
		// ^C_ gives a field, ^P_ a parameter, ^F_ a function with its bracket tokens, ^A_ a user
		// property, and a line break gives BR. Ids that no longer exist give tokens 15 and 17.
		JSONArray tokens = (JSONArray) shop.call("ExpressionService", "getExprNodeSequence", "^C_" + shop.field(
				"CUSTOMER.NAME") + "^ in {[ ^P_" + shop.param("city") + "^ ]}\nand ^F_CurrentUserName()^ = ^A_x^ or "
				+ "^P_PARAM.viewshop.gone^ or ^C_XYZ.gone^");
		assertEquals("FIELD,TEXT,TEXT,TEXT,PARAM,TEXT,TEXT,BR,TEXT,FUNCTION,FUNCTION_LB,FUNCTION_RB,TEXT,"
				+ "USER_PROPERTY,TEXT,PARAM,TEXT,FIELD", ids(tokens, "type"));
		// Spaces in labels come as &nbsp;.
		assertEquals("NAME,&nbsp;in&nbsp;,{[,&nbsp;,city alias", ids(new JSONArray().put(tokens.get(0)).put(tokens
				.get(1)).put(tokens.get(2)).put(tokens.get(3)).put(tokens.get(4)), "label"));
		assertEquals("DeletedParam/DeletedField", tokens.getJSONObject(15).getString("label") + "/" + tokens
				.getJSONObject(17).getString("label"));
		assertEquals("^C_" + shop.field("ORDERS.OID") + "^", shop.call("ExpressionService",
				"getTextExprFromBaseFieldId", shop.field("ORDERS.OID")));
	}

	@Test
	public void resourcesUsingAResource() {
		save(salesView()[0], "used");
		String used = ids(shop.call("ResourceRefrenceService", "findRefrenceResources", shop.field("ORDERS.AMOUNT"),
				"FIELD"), "alias");
		assertTrue(used, used.contains("used view"));
		used = ids(shop.call("ResourceRefrenceService", "findRefrenceResources", shop.param("minamt"), "PARAM"),
				"type");
		assertTrue(used, used.contains("BUSINESS_VIEW"));
		assertEquals("", ids(shop.call("ResourceRefrenceService", "findRefrenceResources", shop.field("CUSTOMER.BIRTH"),
				"FIELD"), "alias"));
		// The data source id itself serves as the folder.
		String calc = (String) shop.call("CalcFieldService", "createCaclField", shop.ds, shop.ds, "dbl", "dbl", "DOUBLE", "", "",
				"^C_" + shop.field("ORDERS.AMOUNT") + "^ * 2", "", "NO", true);
		String[] view = salesView();
		shop.call(BV, "createSelectField", view[0], view[1], calc);
		assertTrue(shop.call("CommonService", "getReferencedResources", Arrays.asList(save(view[0], "calc"))).toString()
				.contains(calc));
		JSONObject table = (JSONObject) shop.call("CommonService", "getTableInfo", shop.table("ORDERS"), "BASIC_TABLE");
		// ORDERS has four columns: OID, CUST_ID, AMOUNT, ODATE.
		assertEquals("ORDERS/4", table.getString("alias") + "/" + table.getJSONArray("fields").length());
	}
}
