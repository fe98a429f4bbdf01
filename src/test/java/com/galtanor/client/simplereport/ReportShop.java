package com.galtanor.client.simplereport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;

/**
 * The business data the report tests run on, made as the browser makes it: an HSQLDB database "orders" (18 rows,
 * qty 2..36 step 2; regions north, south, east; products apple, pear, plum; price 1.5 × product number), its data
 * source, the parameter PARAM.&lt;ds&gt;.region (combo box over the region table, default north) and a text-query
 * business view "select region, product, qty, price, odate from orders where {[region = ^P_...^]}".
 */
public class ReportShop {

	public final ClientConnector connector;

	public final String ds;

	public final String view;

	public ReportShop(String url, String name) throws Exception {
		// The database name is also the data source name and part of the parameter id. A second
		// shop with the same name in one JVM fails here, because the tables already exist.
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:" + name, "SA", "");
		Statement s = c.createStatement();
		s.execute("create table orders(id integer, region varchar(20), product varchar(20), qty integer, price double, odate date)");
		s.execute("create table region(code varchar(20), name varchar(40), parent varchar(20))");
		String[] regions = { "north", "south", "east" };
		String[] products = { "apple", "pear", "plum" };
		for (int id = 1; id <= 18; id++) {
			// Rows 1-6 are north, 7-12 south and 13-18 east, and each product takes two ids in
			// turn. So every region has every product twice. For example, id 8 gives r=1 and p=0:
			// south, apple, qty 16, price 1.5, day 11 of month 2.
			int r = (id - 1) / 6, p = (id - 1) / 2 % 3;
			// The month is the single digit r+1 and the day is 10 or 11 from the id's parity. Both
			// fit only because r stays below 3.
			s.execute("insert into orders values(" + id + ",'" + regions[r] + "','" + products[p] + "'," + id * 2 + ","
					+ 1.5 * (p + 1) + ",DATE '2024-0" + (r + 1) + "-1" + (id - 1) % 2 + "')");
		}
		// 'all' is the only row with a null parent. It is left out of the standby list and is the
		// root that the tree query in param selects.
		s.execute("insert into region values('all','All',null),('north','North','all'),('south','South','all'),('east','East','all')");
		c.close();
		connector = new ClientConnector(url);
		connector.open("admin", "manager");
		Map<String, Object> dataSource = TestServer.hsqlDataSource(name);
		ds = (String) call("DataSourceService", "createDataSource", dataSource);
		param("region", "STRING", "COMBOBOX", "SQL", "select code, name, parent from region where code<>'all'", "SQL",
				"select code, name from region where code='north'", false);
		// The {[ ]} area drops the region condition when the parameter has no value.
		view = textView("select region, product, qty, price, odate from orders where {[region = ^P_PARAM." + name
				+ ".region^]}");
	}

	public Object call(String service, String method, Object... args) {
		return connector.remoteInvoke(service, method, args).getResult();
	}

	/** A parameter of the data source; value and alias columns "code" and "name" (ConstParamValue: value, displayvalue). */
	public String param(String name, String type, String component, String standbyType, String standby,
			String defaultType, String defaultValue, boolean multi) {
		// The names keep their double quotes, so they go into the JSON as string literals.
		String columns = standbyType.equals("CONSTLIST") ? "\"value\",\"displayvalue\"" : "\"code\",\"name\"";
		// Safe to split on the comma because no column name contains one.
		String[] c = columns.split(",");
		String define = "{\"standby_value\":" + c[0] + ",\"standby_alias\":" + c[1] + ",\"default_value\":" + c[0]
				+ ",\"default_alias\":" + c[1] + ",\"root_value\":\"code\",\"root_alias\":\"name\",\"standby_parent\":\"parent\",\"checkChild\":\"true\"}";
		return (String) call("ParamService", "createParam", ds, "DEFAULT_TREENODE", name, name, "", type,
				standbyType, standby, defaultType, defaultValue, true, false, component, define, "SQL",
				"select code, name from region where parent is null", "PARENT_CHILD", "false", multi);
	}

	/** A saved text-query business view; qty INTEGER, price DOUBLE, odate DATE, the rest STRING. */
	public String textView(String sql) {
		// The first element of the answer is the view's client id.
		String client = (String) ((JSONArray) call("BusinessViewService", "createBusinessView", ds, true)).get(0);
		call("BusinessViewService", "setTextQueryValue", client, sql);
		JSONArray fields = (JSONArray) call("BusinessViewService", "getOutputFieldList", client);
		Map<String, String> types = new HashMap<String, String>();
		types.put("qty", "INTEGER");
		types.put("price", "DOUBLE");
		types.put("odate", "DATE");
		// A field whose name is not in the map is set to STRING.
		for (int i = 0; i < fields.length(); i++) {
			String type = types.get(fields.getJSONObject(i).getString("name"));
			call("BusinessViewService", "setOutputFieldInfo", client, fields.getJSONObject(i).getString("id"), "dataType",
					type == null ? "STRING" : type);
		}
		// The nanoTime name keeps several views of one run apart; all of them carry the alias
		// "Orders".
		return (String) call("BusinessViewService", "saveAs", client, "DEFAULT_TREENODE", "v" + System.nanoTime(), "Orders", "");
	}

	/** Opens the ad-hoc report on a view ("MEM."); returns the client id. */
	public String open(String queryId) {
		return ((JSONObject) call("ClientReportService", "openQuery", queryId)).getString("clientId");
	}

	/** Report field ids by alias. */
	public Map<String, String> fields(String clientId) {
		JSONArray fields = ((JSONObject) call("ClientReportService", "getReportBean", clientId)).getJSONArray("fields");
		Map<String, String> ids = new HashMap<String, String>();
		for (int i = 0; i < fields.length(); i++) {
			ids.put(fields.getJSONObject(i).getString("alias"), fields.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	/** The display rows of a page (getReportData), one string per row with cells joined by "|". */
	public List<String> page(String clientId, int page) {
		// The first element of the answer holds the rows.
		JSONArray rows = ((JSONArray) call("ClientReportService", "getReportData", clientId, page)).getJSONArray(0);
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			StringBuilder row = new StringBuilder();
			for (int j = 0; j < rows.getJSONArray(i).length(); j++) {
				// A cell that itself contains "|" would shift the columns that column() reads.
				row.append(j == 0 ? "" : "|").append(rows.getJSONArray(i).get(j));
			}
			result.add(row.toString());
		}
		return result;
	}

	/** One column of a page's display rows. */
	public List<String> column(String clientId, int page, int column) {
		List<String> values = new ArrayList<String>();
		for (String row : page(clientId, page)) {
			// A limit of -1 keeps trailing empty cells, so the column index stays valid when the
			// last cells are empty.
			values.add(row.split("\\|", -1)[column]);
		}
		return values;
	}

	public static List<String> list(String... values) {
		return Arrays.asList(values);
	}
}
