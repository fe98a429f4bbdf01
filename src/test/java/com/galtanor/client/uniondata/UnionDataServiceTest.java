package com.galtanor.client.uniondata;

import static com.galtanor.basicdata.ShopDatabase.addTables;
import static com.galtanor.basicdata.ShopDatabase.call;
import static com.galtanor.basicdata.ShopDatabase.error;
import static com.galtanor.basicdata.ShopDatabase.rows;
import static com.galtanor.basicdata.ShopDatabase.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.sdk.ClientConnector;

import com.galtanor.basicdata.ShopDatabase;

/**
 * Union data (UnionDataService): a union data source with its temp-table space, a temp table designed from a
 * registered table, its CREATE TABLE text, made in the union database and filled from the source table.
 */
public class UnionDataServiceTest {

	private static TestServer server;

	private static ClientConnector c;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("UnionDataServiceTest");
		c = server.open("admin", "manager");
	}

	@AfterClass
	public static void stop() throws Exception {
		c.close();
		server.stop();
	}

	@Test
	public void tempTableIsDesignedCreatedAndFilled() throws Exception {
		ShopDatabase.create(c, "source");
		addTables(c, "source", "ORDERS", "CUSTOMER");
		// The schema must exist in the union database before temp tables are built in WORK.
		ShopDatabase.execute("jdbc:hsqldb:mem:union", "create schema work");
		// The second argument makes this the union data source, the only one listed just below.
		call(c, "DataSourceService", "createDataSource", "[{name:'union',driver:'org.hsqldb.jdbc.JDBCDriver',"
				+ "url:'jdbc:hsqldb:mem:union',user:'SA',password:'',driverType:'HSQL'},'UNIONDATASOURCE']");
		assertEquals("[DS.union]", values(call(c, "UnionDataService", "getUnionDatasourceElements", "[]"), "id").toString());
		assertTrue(values(call(c, "CatalogService", "getChildElements", "['DS.union']"), "type").contains("TEMPTABLEWORKSPACE"));

		Object fields = call(c, "UnionDataService", "getDBFields", "['TAB.source.PUBLIC.ORDERS','BASETABLE']");
		// The alias of CUSTOMER_ID shows as 客户编号, but the generated SQL uses the column name.
		assertEquals("[ID, 客户编号, PRODUCT_ID, QTY, AMOUNT, ORDER_TIME]", values(fields, "alias").toString());
		String sql = (String) call(c, "UnionDataService", "buildSQL", "['DS.union','WORK','ORDERS_COPY'," + fields + "]");
		// With a schema, the schema and table keep their case, and a timestamp column becomes
		// DATETIME.
		assertEquals("create table WORK.ORDERS_COPY(id integer null,customer_id integer null,product_id integer null,"
				+ "qty integer null,amount double null,order_time DATETIME null)", sql);
		String customers = (String) call(c, "UnionDataService", "buildSQL", "['DS.union',null,'CUST_COPY',"
				+ call(c, "UnionDataService", "getDBFields", "['TAB.source.PUBLIC.CUSTOMER','BASETABLE']") + "]");
		// With a null schema, the table name is written in lower case and has no schema prefix.
		assertEquals("create table cust_copy(id integer null,name varchar(255) null,created date null)", customers);

		// The SQL is put between single quotes, which holds only while it contains no quote.
		String table = "{name:'ORDERS_COPY',alias:'订单副本',dsId:'DS.union',schema:'WORK',sql:'" + sql
				+ "',resId:'TAB.source.PUBLIC.ORDERS',resType:'BASETABLE',desc:'copy'}";
		String id = (String) call(c, "UnionDataService", "createTempTable", "[" + table + "]");
		// Temp table ids have the form TAB.TEMP.<data source>.<schema>.<table>.
		assertEquals("TAB.TEMP.union.WORK.ORDERS_COPY", id);
		assertNull(call(c, "UnionDataService", "createTempTable", "[" + table + "]")); // the table is there already
		assertEquals("[SCHEMA.TEMP.union.WORK]",
				values(call(c, "UnionDataService", "getSchemasElementsWithPurviewType", "['DS.union','WRITE']"), "id").toString());
		assertEquals("[" + id + "]", values(call(c, "UnionDataService", "getTempTablesWithPurview", "['SCHEMA.TEMP.union.WORK','WRITE']"), "id").toString());
		assertEquals("[订单副本]", values(call(c, "UnionDataService", "getTempTables", "['DS.union','WORK']"), "alias").toString());

		call(c, "UnionDataService", "fillData", "['" + id + "']");
		call(c, "UnionDataService", "fillData", "['" + id + "']"); // filled anew, not twice
		// Four rows after two fills, the same count as the source table.
		assertEquals(4, call(c, "DataSourceService", "getTableRowCount", "['" + id + "']"));
		// The arguments 2 and 1 select one row. Its amount comes back formatted with a grouping
		// separator and two decimals.
		assertEquals("[102|2|12|2|2,469.12|2023-04-05 09:30:00]",
				rows(call(c, "DataSourceService", "getTableDataByPage", "['" + id + "',2,1]")).toString());
		// Filling a temp table that was never created reports TABLE_NOT_EXIST.
		assertTrue(error(c, "UnionDataService", "fillData", "['TAB.TEMP.union.WORK.NOTHING']").contains("TABLE_NOT_EXIST"));
	}
}
