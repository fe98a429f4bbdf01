package com.galtanor.basicdata;

import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;
import bof.sdk.RemoteException;

/**
 * A business database for the metadata tests (HSQLDB in memory: customers, products, orders with foreign keys and
 * column comments, a view and a stored procedure with a result set) and remote calls written as JSON.
 */
public class ShopDatabase {

	/**
	 * Statements run in this order: customer and product before orders, whose foreign keys
	 * reference them, and the view and procedure after orders, which they read. The orders rows
	 * use only customer ids 1 to 3 and product ids 10 to 12, inserted before them.
	 */
	private static final String[] SHOP = {
			"create table customer(id int primary key, name varchar(50), created date)",
			"comment on column customer.id is '客户编号'",
			"comment on column customer.name is '客户名称'",
			"create table product(id int primary key, name varchar(50), price decimal(10,2))",
			"create table orders(id int primary key, customer_id int references customer(id),"
					+ " product_id int references product(id), qty int, amount double, order_time timestamp)",
			"comment on column orders.customer_id is '客户编号'",
			"create view v_order_total as select c.name, sum(o.amount) as total from orders o"
					+ " join customer c on o.customer_id = c.id group by c.name",
			"create procedure get_orders(in p_customer int) reads sql data dynamic result sets 1 begin atomic"
					+ " declare result cursor with return for select id, qty, amount, order_time from orders"
					+ " where customer_id = p_customer; open result; end",
			"insert into customer values(1,'张三',date '2020-01-15'),(2,'Li Si',date '2021-06-30'),(3,'Wang',date '2022-12-01')",
			"insert into product values(10,'Pen',2.50),(11,'Book',35.00),(12,'Bag',1234.56)",
			"insert into orders values(100,1,10,3,7.5,timestamp '2023-03-01 10:15:00'),"
					+ "(101,1,11,1,35.0,timestamp '2023-03-02 11:00:00'),(102,2,12,2,2469.12,timestamp '2023-04-05 09:30:00'),"
					+ "(103,3,10,10,25.0,timestamp '2023-05-06 16:45:30')" };

	/** Makes the shop database jdbc:hsqldb:mem:&lt;name&gt; and registers it as the data source DS.&lt;name&gt;. */
	public static String create(ClientConnector connector, String name) throws SQLException {
		String url = "jdbc:hsqldb:mem:" + name;
		execute(url, SHOP);
		// The name goes between single quotes in the JSON text, so it must not contain a quote.
		// The answer is the id of the new data source.
		return (String) call(connector, "DataSourceService", "createDataSource", "[{name:'" + name
				+ "',driver:'org.hsqldb.jdbc.JDBCDriver',url:'" + url + "',user:'SA',password:'',driverType:'HSQL'}]");
	}

	/**
	 * One connection serves all statements and is closed even when one fails. Statements run
	 * before a failing one stay applied, since JDBC connections commit each statement by default.
	 */
	public static void execute(String url, String... sql) throws SQLException {
		Connection conn = DriverManager.getConnection(url, "SA", "");
		try {
			Statement stmt = conn.createStatement();
			for (String statement : sql) {
				stmt.execute(statement);
			}
		} finally {
			conn.close();
		}
	}

	/** Registers tables of the schema PUBLIC in the catalog. */
	public static void addTables(ClientConnector connector, String ds, String... tables) {
		StringBuilder list = new StringBuilder();
		for (String table : tables) {
			// Names starting with "V_" are registered as views. Example: "CUSTOMER",
			// "V_ORDER_TOTAL" give
			// {schema:'PUBLIC',name:'CUSTOMER',type:'TABLE'},{schema:'PUBLIC',name:'V_ORDER_TOTAL',type:'VIEW'}.
			// No names give an empty list.
			list.append(list.length() == 0 ? "" : ",").append("{schema:'PUBLIC',name:'").append(table)
					.append(table.startsWith("V_") ? "',type:'VIEW'}" : "',type:'TABLE'}");
		}
		// ds is the bare name; the id sent is DS.<ds>.
		call(connector, "DataSourceService", "addTables", "['DS." + ds + "',[" + list + "]]");
	}

	/** The result of a remote call whose arguments are a JSON array (names may be unquoted, strings in ''). */
	public static Object call(ClientConnector connector, String className, String methodName, String args) {
		// Each element of the array becomes one argument of the remote method, in order.
		JSONArray json = JSONArray.fromString(args);
		Object[] values = new Object[json.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = json.get(i);
		}
		return connector.remoteInvoke(className, methodName, values).getResult();
	}

	/** The message of a remote call that must fail (it holds the error code). */
	public static String error(ClientConnector connector, String className, String methodName, String args) {
		try {
			call(connector, className, methodName, args);
		} catch (RemoteException e) {
			return e.getMessage();
		}
		// fail always throws; the return below only satisfies the return type.
		fail(className + "." + methodName + " did not fail");
		return null;
	}

	/** The values of one property of each object of a list, as strings. */
	public static List<String> values(Object list, String property) {
		List<String> result = new ArrayList<String>();
		JSONArray array = (JSONArray) list;
		for (int i = 0; i < array.length(); i++) {
			result.add(String.valueOf(array.getJSONObject(i).get(property)));
		}
		return result;
	}

	/** The display values of a grid, one "a|b|c" string per row. */
	public static List<String> rows(Object grid) {
		List<String> result = new ArrayList<String>();
		// Each row is an array of cells with a displayValue. Two rows of three cells give
		// ["1|Ann|Paris", "2|Bob|Rome"].
		JSONArray data = ((JSONObject) grid).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			StringBuilder row = new StringBuilder();
			for (String value : values(data.getJSONArray(i), "displayValue")) {
				row.append(row.length() == 0 ? "" : "|").append(value);
			}
			result.add(row.toString());
		}
		return result;
	}
}
