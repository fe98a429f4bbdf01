package com.galtanor.client;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;
import bof.sdk.RemoteException;

/**
 * The shop the client tests work on: an HSQLDB database in memory (customers, their orders, the cities of each
 * user, a stored procedure), registered through the remote services as data source DS.&lt;name&gt; with its tables
 * linked customer-orders, as the designer does it.
 */
public class Shop {

	private final ClientConnector connector;

	public final String ds;

	/** Connection kept open so that the database lives as long as the test. */
	public final Connection db;

	public Shop(ClientConnector connector, String name) throws SQLException {
		this.connector = connector;
		// The names below are unquoted, so the database keeps them in upper case, as the ids built
		// by table and field expect.
		db = DriverManager.getConnection("jdbc:hsqldb:mem:" + name, "SA", "");
		Statement stat = db.createStatement();
		stat.execute("create table CUSTOMER(ID int primary key, NAME varchar(40), CITY varchar(20), BIRTH date)");
		stat.execute("create table ORDERS(OID int primary key, CUST_ID int, AMOUNT decimal(10,2), ODATE date)");
		stat.execute("create table USERCITY(USERNAME varchar(20), CITY varchar(20), SINCE date)");
		stat.execute("insert into CUSTOMER values(1, 'Ann', 'Paris', DATE '1980-01-02'),"
				+ " (2, 'Bob', 'Rome', DATE '1990-05-06'), (3, 'Cid', 'Paris', DATE '1975-11-12')");
		stat.execute("insert into ORDERS values(10, 1, 100.50, DATE '2024-01-01'), (11, 1, 20, DATE '2024-02-01'),"
				+ " (12, 2, 300, DATE '2024-03-01'), (13, 3, 5, DATE '2024-03-05')");
		stat.execute("insert into USERCITY values('admin', 'Paris', DATE '2020-01-01'),"
				+ " ('admin', 'Rome', DATE '2021-06-30'), ('user', 'Rome', DATE '1985-02-02')");
		// With the rows above, MINAMT 50 returns orders 10 (100.50) and 12 (300), in that order.
		stat.execute("create procedure BIGORDERS(MINAMT int) reads sql data dynamic result sets 1 begin atomic declare R"
				+ " cursor with return for select OID, AMOUNT from ORDERS where AMOUNT >= MINAMT order by OID; open R; end");
		stat.close();
		Map<String, Object> source = TestServer.hsqlDataSource(name);
		ds = (String) call("DataSourceService", "createDataSource", source);
		// Everything but procedures is registered here; a test that needs BIGORDERS adds it
		// through addProcedures itself.
		JSONArray tables = (JSONArray) call("DataSourceService", "getAllJDBCTables", ds, "PUBLIC");
		JSONArray added = new JSONArray();
		for (int i = 0; i < tables.length(); i++) {
			if (!"PROC".equals(tables.getJSONObject(i).getString("type"))) {
				added.put(tables.getJSONObject(i));
			}
		}
		call("DataSourceService", "addTables", ds, added);
		String pane = (String) call("RelationPaneService", "createRelationPane", ds);
		call("RelationPaneService", "addTable", pane, table("CUSTOMER"), "BASIC_TABLE");
		call("RelationPaneService", "addTable", pane, table("ORDERS"), "BASIC_TABLE");
		// Inner join on CUSTOMER.ID = ORDERS.CUST_ID; visual queries over both tables take their
		// join from this link.
		call("RelationPaneService", "addLink", pane, table("CUSTOMER"), field("CUSTOMER.ID"), table("ORDERS"),
				field("ORDERS.CUST_ID"), "InnerJoin", "");
		call("RelationPaneService", "save", pane, "<layout/>", "links", "links", "", Boolean.TRUE);
	}

	public Object call(String service, String method, Object... args) {
		return connector.remoteInvoke(service, method, args).getResult();
	}

	/** The error code a call answers with. */
	public String error(String service, String method, Object... args) {
		try {
			call(service, method, args);
		} catch (RemoteException e) {
			// The code is the first word after the first ": ". Example: "Error:
			// META_CALC_FIELD_EXIST net" gives META_CALC_FIELD_EXIST.
			return e.getMessage().substring(e.getMessage().indexOf(": ") + 2).split(" ")[0];
		}
		// Thrown after the try, so a call that succeeds fails the test.
		throw new AssertionError(service + "." + method + " did not fail");
	}

	public String table(String name) {
		// substring(3) drops the "DS." of the data source id: DS.viewshop gives
		// TAB.viewshop.PUBLIC.CUSTOMER.
		return "TAB." + ds.substring(3) + ".PUBLIC." + name;
	}

	/** A field id, for "TABLE.COLUMN". */
	public String field(String column) {
		return "FIELD." + ds.substring(3) + ".PUBLIC." + column;
	}

	public String param(String name) {
		// Parameter ids carry no schema: PARAM.viewshop.city.
		return "PARAM." + ds.substring(3) + "." + name;
	}

	/** A parameter whose candidate values come from standByValue by the given kind. */
	public String createParam(String name, String type, String standByType, String standByValue) {
		return (String) call("ParamService", "createParam", ds, "PARAMS", name, name + " alias", "", type, standByType,
				standByValue, "CONSTLIST", "", Boolean.TRUE, Boolean.FALSE, "COMBOBOX",
				"{\"standby_value\":\"value\",\"standby_alias\":\"alias\"}", null, "", null, "", Boolean.FALSE);
	}

	/** The rows of a grid answer, each as "v1/v2/...". */
	public static String rows(Object grid) {
		// Rows are joined with "," and cells with "/", as in "Ann/Paris,Bob/Rome".
		// ShopDatabase.rows gives a list with "|" instead.
		StringBuilder buff = new StringBuilder();
		JSONArray data = ((JSONObject) grid).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONArray row = data.getJSONArray(i);
			buff.append(i == 0 ? "" : ",");
			for (int j = 0; j < row.length(); j++) {
				buff.append(j == 0 ? "" : "/").append(row.getJSONObject(j).getString("displayValue"));
			}
		}
		return buff.toString();
	}
}
