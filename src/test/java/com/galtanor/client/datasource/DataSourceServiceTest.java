package com.galtanor.client.datasource;

import static com.galtanor.basicdata.ShopDatabase.addTables;
import static com.galtanor.basicdata.ShopDatabase.call;
import static com.galtanor.basicdata.ShopDatabase.error;
import static com.galtanor.basicdata.ShopDatabase.rows;
import static com.galtanor.basicdata.ShopDatabase.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;

import com.galtanor.basicdata.ShopDatabase;

/**
 * Data sources and database metadata as the browser calls them (DataSourceService on MetaDataServiceImpl), on
 * HSQLDB shop databases made here.
 */
public class DataSourceServiceTest {

	private static TestServer server;

	/**
	 * All tests share this one connection and server, so each test makes its own data source under
	 * a distinct name and does not depend on the order the tests run in.
	 */
	private static ClientConnector c;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("DataSourceServiceTest");
		c = server.open("admin", "manager");
	}

	@AfterClass
	public static void stop() throws Exception {
		// The connection is closed before the server it talks to stops.
		c.close();
		server.stop();
	}

	@Test
	public void dataSourcesAreCreatedTestedUpdatedListedAndDeleted() throws Exception {
		assertEquals("DS.ds1", ShopDatabase.create(c, "ds1"));
		assertEquals("DS.ds2", ShopDatabase.create(c, "ds2"));
		// The closing brace is left off so callers can append more fields before adding "}"
		// themselves.
		String ds1 = "{id:'DS.ds1',name:'ds1',driver:'org.hsqldb.jdbc.JDBCDriver',url:'jdbc:hsqldb:mem:ds1',user:'SA',driverType:'HSQL'";
		// ShopDatabase.create already registered DS.ds1, so creating the same id again is refused.
		assertTrue(error(c, "DataSourceService", "createDataSource", "[" + ds1 + "}]").contains("META_DATASOURCE_EXIST"));
		call(c, "DataSourceService", "testConnection", "[" + ds1 + "}]");
		// With an unknown user the pool cannot start, and the failure is reported under this code
		// rather than as a plain SQL error.
		assertTrue(error(c, "DataSourceService", "testConnection", "[" + ds1.replace("'SA'", "'NOBODY'") + "}]")
				.contains("CONNECTION_POOL_NOT_INITIAL"));

		call(c, "DataSourceService", "updateDataSource", "[" + ds1 + ",alias:'商店',desc:'shop',maxConnection:5}]");
		JSONObject read = (JSONObject) call(c, "DataSourceService", "getDataSource", "['DS.ds1']");
		assertEquals("商店|shop|5", read.get("alias") + "|" + read.get("desc") + "|" + read.get("maxConnection"));
		assertEquals("", read.get("password")); // kept when the update leaves it out
		// The replace turns the id, name and url into ds2's, so this asks ds2 to take the alias
		// that ds1 now holds, and that is refused.
		assertTrue(error(c, "DataSourceService", "updateDataSource", "[" + ds1.replace("ds1'", "ds2'") + ",alias:'商店'}]")
				.contains("META_DATASOURCE_EXIST"));

		// createMetricDatasource returns the new id just as createDataSource ids read, here
		// DS.ds3.
		assertEquals("DS.ds3", call(c, "DataSourceService", "createMetricDatasource", "[" + ds1.replace("ds1'", "ds3'") + "}]"));
		assertTrue(values(call(c, "DataSourceService", "getAllDataSource", "[]"), "id").containsAll(Arrays.asList("DS.ds1", "DS.ds2", "DS.ds3")));
		call(c, "DataSourceService", "deleteDataSource", "['DS.ds2']");
		call(c, "DataSourceService", "deleteDataSource", "['DS.ds3']");
		String rows = values(call(c, "DataSourceService", "getAllDataSource", "[]"), "id").toString();
		String nodes = values(call(c, "CatalogService", "getChildElements", "['DATASOURCES']"), "id").toString();
		// Both the plain listing and the catalog tree under DATASOURCES must forget ds2 and ds3,
		// and the failure message prints both. In the pattern the unescaped dot matches any
		// character.
		assertTrue(rows + nodes, (rows + nodes).contains("DS.ds1") && !(rows + nodes).matches(".*DS.ds[23].*"));
	}

	@Test
	public void databaseIsBrowsed() throws Exception {
		ShopDatabase.create(c, "browse");
		assertTrue(((JSONArray) call(c, "DataSourceService", "getSchemas", "['DS.browse']")).toString().contains("PUBLIC"));
		Object tables = call(c, "DataSourceService", "getAllJDBCTables", "['DS.browse','PUBLIC']");
		// Tables come first, then views, then procedures.
		assertEquals("[CUSTOMER, ORDERS, PRODUCT, V_ORDER_TOTAL, GET_ORDERS]", values(tables, "name").toString());
		assertEquals("[TABLE, TABLE, TABLE, VIEW, PROC]", values(tables, "type").toString());
		Object fields = call(c, "DataSourceService", "getAllJDBCFields", "['DS.browse','PUBLIC','ORDERS']");
		assertEquals("[ID, 客户编号, PRODUCT_ID, QTY, AMOUNT, ORDER_TIME]", values(fields, "alias").toString());
		assertEquals("[INTEGER, INTEGER, INTEGER, INTEGER, DOUBLE, DATETIME]", values(fields, "dataType").toString());
		assertTrue(error(c, "DataSourceService", "getSchemas", "['DS.nothing']").contains("META_DATASOURCE_NOT_EXIST"));
	}

	@Test
	public void tablesAndProceduresAreRegisteredRemovedAndCloned() throws Exception {
		ShopDatabase.create(c, "reg");
		addTables(c, "reg", "CUSTOMER", "ORDERS", "V_ORDER_TOTAL");
		call(c, "DataSourceService", "addProcedures", "['DS.reg',[{catalog:'PUBLIC',schema:'PUBLIC',name:'GET_ORDERS',type:'PROC'}]]");
		Object nodes = call(c, "CatalogService", "getChildElements", "['SCHEMA.reg.PUBLIC']");
		// The TreeSet sorts the ids, so the order the catalog returns children in does not matter.
		// Procedure ids carry both catalog and schema, and table ids carry only the schema.
		assertEquals("[PROC.reg.PUBLIC.PUBLIC.GET_ORDERS, TAB.reg.PUBLIC.CUSTOMER, TAB.reg.PUBLIC.ORDERS, TAB.reg.PUBLIC.V_ORDER_TOTAL]",
				new TreeSet<String>(values(nodes, "id")).toString());
		// The TreeSet also drops duplicates, so four nodes give three types.
		assertEquals("[BASEPROCEDURE, BASETABLE, BASEVIEW]", new TreeSet<String>(values(nodes, "type")).toString());
		// Fields keep the column order of the database, not alphabetical order.
		assertEquals("[ID, NAME, CREATED]", values(call(c, "DataSourceService", "getFields", "['TAB.reg.PUBLIC.CUSTOMER']"), "name").toString());

		call(c, "DataSourceService", "removeTables", "['DS.reg',[{id:'TAB.reg.PUBLIC.CUSTOMER'}]]");
		call(c, "DataSourceService", "removeProcedures", "['DS.reg',[{id:'PROC.reg.PUBLIC.PUBLIC.GET_ORDERS'}]]");
		assertNull(call(c, "DataSourceService", "getTable", "['TAB.reg.PUBLIC.CUSTOMER']"));
		assertNull(call(c, "DataSourceService", "getProcedure", "['PROC.reg.PUBLIC.PUBLIC.GET_ORDERS']"));
		assertEquals("[TAB.reg.PUBLIC.ORDERS, TAB.reg.PUBLIC.V_ORDER_TOTAL]", values(call(c, "DataSourceService", "getTables", "['DS.reg']"), "id").toString());

		// Cloning the same table twice must not reuse an id.
		JSONObject first = (JSONObject) call(c, "DataSourceService", "cloneTable", "['TAB.reg.PUBLIC.ORDERS']");
		JSONObject second = (JSONObject) call(c, "DataSourceService", "cloneTable", "['TAB.reg.PUBLIC.ORDERS']");
		// The first clone gets REF and the suffix 的副本. Each later clone takes a counter starting
		// at 0 that goes into the id, the name and the alias.
		assertEquals("TABREF.reg.PUBLIC.ORDERS REF.ORDERS ORDERS的副本", first.get("id") + " " + first.get("name") + " " + first.get("alias"));
		assertEquals("TABREF0.reg.PUBLIC.ORDERS REF0.ORDERS ORDERS的副本0", second.get("id") + " " + second.get("name") + " " + second.get("alias"));
		assertTrue(values(call(c, "CatalogService", "getChildElements", "['SCHEMA.reg.PUBLIC']"), "type").contains("BASETABLE_REF"));
		// A clone reads the rows of the original table, so it counts the same 4 orders.
		assertEquals(4, call(c, "DataSourceService", "getTableRowCount", "['TABREF0.reg.PUBLIC.ORDERS']"));
		// Cloning a clone takes the next free counter on the same base table and does not nest the
		// prefixes.
		JSONObject third = (JSONObject) call(c, "DataSourceService", "cloneTable", "['TABREF0.reg.PUBLIC.ORDERS']"); // a copy of a copy
		assertEquals("TABREF1.reg.PUBLIC.ORDERS REF1.ORDERS", third.get("id") + " " + third.get("name"));
		// Fields of a clone get FIELDREF ids with the same counter.
		assertTrue(values(call(c, "DataSourceService", "getFields", "['TABREF1.reg.PUBLIC.ORDERS']"), "id").contains("FIELDREF1.reg.PUBLIC.ORDERS.ID"));
		assertEquals(1, rows(call(c, "DataSourceService", "getSampleTableData", "['TABREF1.reg.PUBLIC.ORDERS',1]")).size());
		assertTrue(error(c, "DataSourceService", "cloneTable", "['TAB.reg.PUBLIC.NOTHING']").contains("META_BASE_TABLE_NOT_EXIST"));
	}

	@Test
	public void syncAddsAndDropsColumnsAndTables() throws Exception {
		ShopDatabase.create(c, "sync");
		addTables(c, "sync", "CUSTOMER", "ORDERS", "V_ORDER_TOTAL");
		String customer = "['TAB.sync.PUBLIC.CUSTOMER']";
		// false means the table already matches the database.
		assertEquals(false, call(c, "DataSourceService", "syncTable", customer));
		// The column is added straight through JDBC, without the service knowing.
		ShopDatabase.execute("jdbc:hsqldb:mem:sync", "alter table customer add column email varchar(60)");
		assertEquals(true, call(c, "DataSourceService", "syncTable", customer));
		assertEquals("[ID, NAME, CREATED, EMAIL]", values(call(c, "DataSourceService", "getFields", customer), "name").toString());
		ShopDatabase.execute("jdbc:hsqldb:mem:sync", "alter table customer drop column created");
		assertEquals(true, call(c, "DataSourceService", "syncTable", customer)); // a dropped column alone changes the table too
		assertEquals("[ID, NAME, EMAIL]", values(call(c, "DataSourceService", "getFields", customer), "name").toString());
		assertNull(call(c, "DataSourceService", "getField", "['FIELD.sync.PUBLIC.CUSTOMER.CREATED']"));

		ShopDatabase.execute("jdbc:hsqldb:mem:sync", "drop view v_order_total", "create table supplier(id int, name varchar(9))",
				"alter table orders add column note varchar(9)");
		// added: PRODUCT, SUPPLIER and the procedure; modified: ORDERS; deleted: the view
		assertEquals("[3,1,1]", call(c, "DataSourceService", "syncSchema", "['SCHEMA.sync.PUBLIC']").toString());
		assertEquals("[PROC.sync.PUBLIC.PUBLIC.GET_ORDERS, TAB.sync.PUBLIC.CUSTOMER, TAB.sync.PUBLIC.ORDERS, TAB.sync.PUBLIC.PRODUCT, TAB.sync.PUBLIC.SUPPLIER]",
				new TreeSet<String>(values(call(c, "CatalogService", "getChildElements", "['SCHEMA.sync.PUBLIC']"), "id")).toString());
		assertNull(call(c, "DataSourceService", "getTable", "['TAB.sync.PUBLIC.V_ORDER_TOTAL']"));
		// A second sync right after the first finds nothing to do.
		assertEquals("[0,0,0]", call(c, "DataSourceService", "syncSchema", "['SCHEMA.sync.PUBLIC']").toString());
		assertTrue(error(c, "DataSourceService", "syncTable", "['TAB.sync.PUBLIC.NOTHING']").contains("META_BASE_TABLE_NOT_EXIST"));
	}

	@Test
	public void tableAndFieldMetadataAreEdited() throws Exception {
		ShopDatabase.create(c, "meta");
		addTables(c, "meta", "CUSTOMER", "ORDERS");
		call(c, "DataSourceService", "updateTable", "[{id:'TAB.meta.PUBLIC.ORDERS',alias:'订单',desc:'all orders'}]");
		JSONObject table = (JSONObject) call(c, "DataSourceService", "getTable", "['TAB.meta.PUBLIC.ORDERS']");
		assertEquals("订单|all orders", table.get("alias") + "|" + table.get("desc"));
		// Table aliases must be unique, so CUSTOMER cannot take the alias that ORDERS now has.
		assertTrue(error(c, "DataSourceService", "updateTable", "[{id:'TAB.meta.PUBLIC.CUSTOMER',alias:'订单'}]").contains("META_TABLE_EXIST"));

		call(c, "DataSourceService", "updateField", "[{id:'FIELD.meta.PUBLIC.ORDERS.AMOUNT',alias:'金额',desc:'d',dataFormat:'<浮点型-默认值>'}]");
		// An empty alias falls back to the column name, so QTY shows as QTY below.
		call(c, "DataSourceService", "updateField", "[{id:'FIELD.meta.PUBLIC.ORDERS.QTY',alias:''}]");
		JSONObject field = (JSONObject) call(c, "DataSourceService", "getField", "['FIELD.meta.PUBLIC.ORDERS.AMOUNT']");
		assertEquals("金额|d|<浮点型-默认值>", field.get("alias") + "|" + field.get("desc") + "|" + field.get("dataFormat"));
		assertEquals("[ID, 客户编号, PRODUCT_ID, QTY, 金额, ORDER_TIME]",
				values(call(c, "DataSourceService", "getFields", "['TAB.meta.PUBLIC.ORDERS']"), "alias").toString());
		// A field alias already used in the same table is refused.
		assertTrue(error(c, "DataSourceService", "updateField", "[{id:'FIELD.meta.PUBLIC.ORDERS.QTY',alias:'金额'}]").contains("META_FIELD_EXIST"));
	}

	@Test
	public void tableIsPreviewed() throws Exception {
		ShopDatabase.create(c, "view");
		addTables(c, "view", "ORDERS");
		assertEquals(4, call(c, "DataSourceService", "getTableRowCount", "['TAB.view.PUBLIC.ORDERS']"));
		// The arguments are a page index and a page size. Page 0 of size 2 gives the first two
		// rows, and page 1 of size 3 starts at the fourth row, the last one.
		assertEquals("[100|1|10|3|7.50|2023-03-01 10:15:00, 101|1|11|1|35.00|2023-03-02 11:00:00]",
				rows(call(c, "DataSourceService", "getTableDataByPage", "['TAB.view.PUBLIC.ORDERS',0,2]")).toString());
		assertEquals("[103|3|10|10|25.00|2023-05-06 16:45:30]",
				rows(call(c, "DataSourceService", "getTableDataByPage", "['TAB.view.PUBLIC.ORDERS',1,3]")).toString());
		assertEquals(1, rows(call(c, "DataSourceService", "getSampleTableData", "['TAB.view.PUBLIC.ORDERS',1]")).size());
		// With true, repeated values are returned once: four orders give three customer ids. At
		// most 9 values are returned.
		assertEquals("[1, 2, 3]", rows(call(c, "DataSourceService", "getSampleFieldData", "['FIELD.view.PUBLIC.ORDERS.CUSTOMER_ID',true,9]")).toString());
		assertTrue(error(c, "DataSourceService", "getTableRowCount", "['TAB.view.PUBLIC.NOTHING']").contains("META_BASE_TABLE_NOT_EXIST"));
		// A table id given where a field id is expected is reported as a missing field.
		assertTrue(error(c, "DataSourceService", "getSampleFieldData", "['TAB.view.PUBLIC.ORDERS',false,9]").contains("META_BASE_FIELD_NOT_EXIST"));
	}

	@Test
	public void dataFormatsAreEditedAndRenderNumbersAndDates() throws Exception {
		ShopDatabase.create(c, "fmt");
		addTables(c, "fmt", "CUSTOMER", "PRODUCT");
		// decimal is the number of digits shown and scale multiplies the value. TNUMBER groups
		// thousands, giving ￥1,234.56元, and ENUMBER is scientific notation, so ID 10 with one
		// decimal shows as 1.0E1.
		call(c, "DataSourceService", "createDataFormat", "[{name:'元',type:'DOUBLE',prefix:'￥',suffix:'元',viewType:'TNUMBER',decimal:2,scale:1}]");
		call(c, "DataSourceService", "createDataFormat", "[{name:'万',type:'DOUBLE',suffix:'万',viewType:'NONE',decimal:1,scale:0.0001}]");
		call(c, "DataSourceService", "createDataFormat", "[{name:'科学',type:'INTEGER',viewType:'ENUMBER',decimal:1,scale:1}]");
		call(c, "DataSourceService", "createDataFormat", "[{name:'短日期',type:'DATE',date:'yy/MM/dd'}]");
		assertTrue(values(call(c, "DataSourceService", "getDataFormatByType", "['DOUBLE']"), "name").containsAll(Arrays.asList("元", "万")));
		assertTrue(error(c, "DataSourceService", "createDataFormat", "[{name:'元',type:'DOUBLE'}]").contains("META_DATAFORMAT_EXIST"));
		assertTrue(error(c, "DataSourceService", "createDataFormat", "[{name:'',type:'DOUBLE'}]").contains("DATAFORMAT_NAME_IS_NULL"));
		// existDataFormat reports a name that is taken as an error, not as a boolean.
		assertTrue(error(c, "DataSourceService", "existDataFormat", "['短日期']").contains("META_DATAFORMAT_EXIST"));

		// A field refers to its format by name.
		call(c, "DataSourceService", "updateField", "[{id:'FIELD.fmt.PUBLIC.PRODUCT.PRICE',alias:'PRICE',dataFormat:'元'}]");
		call(c, "DataSourceService", "updateField", "[{id:'FIELD.fmt.PUBLIC.PRODUCT.ID',alias:'ID',dataFormat:'科学'}]");
		call(c, "DataSourceService", "updateField", "[{id:'FIELD.fmt.PUBLIC.CUSTOMER.CREATED',alias:'CREATED',dataFormat:'短日期'}]");
		assertEquals("[1.0E1|Pen|￥2.50元, 1.1E1|Book|￥35.00元, 1.2E1|Bag|￥1,234.56元]",
				rows(call(c, "DataSourceService", "getTableDataByPage", "['TAB.fmt.PUBLIC.PRODUCT',0,9]")).toString());
		assertEquals("[1|张三|20/01/15]", rows(call(c, "DataSourceService", "getSampleTableData", "['TAB.fmt.PUBLIC.CUSTOMER',1]")).toString());

		call(c, "DataSourceService", "updateField", "[{id:'FIELD.fmt.PUBLIC.PRODUCT.PRICE',alias:'PRICE',dataFormat:'万'}]");
		// At scale 0.0001 with one decimal, 2.50 becomes 0.0 and 1234.56 becomes 0.123456, shown
		// as 0.1.
		assertEquals("[0.0万, 0.0万, 0.1万]", rows(call(c, "DataSourceService", "getSampleFieldData", "['FIELD.fmt.PUBLIC.PRODUCT.PRICE',false,9]")).toString());
		call(c, "DataSourceService", "updateDataFormat", "[{name:'万',type:'DOUBLE',prefix:'约',suffix:'万',viewType:'NONE',decimal:3,scale:0.0001}]");
		// With three decimals and the prefix 约, 1234.56 shows as 约0.123万.
		assertEquals("约0.123万", rows(call(c, "DataSourceService", "getSampleFieldData", "['FIELD.fmt.PUBLIC.PRODUCT.PRICE',false,9]")).get(2));
		call(c, "DataSourceService", "deleteDataFormat", "['万']"); // the field falls back to the default format
		assertEquals("[2.50, 35.00, 1,234.56]", rows(call(c, "DataSourceService", "getSampleFieldData", "['FIELD.fmt.PUBLIC.PRODUCT.PRICE',false,9]")).toString());
		// Deleting a format that is already gone is refused.
		assertTrue(error(c, "DataSourceService", "deleteDataFormat", "['万']").contains("DATAFORMAT_NOT_EXIST_NAME"));
	}

	@Test
	public void procedureIsDetectedAndSaved() throws Exception {
		ShopDatabase.create(c, "proc");
		call(c, "DataSourceService", "addProcedures", "['DS.proc',[{catalog:'PUBLIC',schema:'PUBLIC',name:'GET_ORDERS',type:'PROC'}]]");
		String id = "PROC.proc.PUBLIC.PUBLIC.GET_ORDERS";
		Object params = call(c, "DataSourceService", "autoDetectProcedure", "['" + id + "']");
		assertEquals("[P_CUSTOMER]", values(params, "name") + "");
		assertEquals("[INTEGER]", values(params, "dataType") + "");
		// resultIndex 0 is the first result set, and a parameter's index is its JDBC position,
		// starting at 1.
		String proc = "{id:'" + id + "',resultIndex:0,params:[{name:'P_CUSTOMER',dataType:'INTEGER',index:1}]}";
		// Argument values are given as strings and converted to the parameter type, so 'abc' for
		// an INTEGER fails.
		Object fields = call(c, "DataSourceService", "autoDetectProcedureResultSet", "[" + proc + ",['1']]");
		assertEquals("[ID, QTY, AMOUNT, ORDER_TIME]", values(fields, "name") + "");
		assertEquals("[INTEGER, INTEGER, DOUBLE, DATETIME]", values(fields, "dataType") + "");
		assertTrue(error(c, "DataSourceService", "autoDetectProcedureResultSet", "[" + proc + ",['abc']]").contains("META_GET_PROCEDURE_COLUMN_ERROR"));

		// The %s slot lets the same procedure be saved with or without a QTY field.
		String save = "[{id:'" + id + "',alias:'客户订单',resultIndex:0,params:[{name:'P_CUSTOMER',alias:'客户',dataType:'INTEGER',index:1}],"
				+ "fields:[{name:'ID',alias:'编号',dataType:'INTEGER',index:1},{name:'AMOUNT',alias:'金额',dataType:'DOUBLE',index:3}%s]}]";
		call(c, "DataSourceService", "updateProcedure", String.format(save, ",{name:'QTY',alias:'数量',dataType:'INTEGER',index:2}"));
		// The children follow the order of the fields list, not their index values 1, 3, 2.
		assertEquals("[编号, 金额, 数量]", values(call(c, "CatalogService", "getChildElements", "['" + id + "']"), "alias") + "");
		// Saving without QTY removes that field from the catalog.
		call(c, "DataSourceService", "updateProcedure", String.format(save, ""));
		JSONObject saved = (JSONObject) call(c, "DataSourceService", "getProcedure", "['" + id + "']");
		assertEquals("客户订单 [客户] [编号, 金额]", saved.get("alias") + " " + values(saved.get("params"), "alias") + " " + values(saved.get("fields"), "alias"));
		assertEquals("[PROCFIELD.proc.PUBLIC.PUBLIC.GET_ORDERS.ID, PROCFIELD.proc.PUBLIC.PUBLIC.GET_ORDERS.AMOUNT]",
				values(call(c, "CatalogService", "getChildElements", "['" + id + "']"), "id") + "");
		assertTrue(error(c, "DataSourceService", "autoDetectProcedure", "['PROC.proc.x']").contains("META_PROC_NOT_EXISTS"));

		ShopDatabase.execute("jdbc:hsqldb:mem:proc", "create procedure double_it(in qty decimal(5,0), out amount decimal(10,2)) set amount = qty * 2");
		call(c, "DataSourceService", "addProcedures", "['DS.proc',[{catalog:'PUBLIC',schema:'PUBLIC',name:'DOUBLE_IT',type:'PROC'}]]");
		// DECIMAL(5,0) is detected as INTEGER and DECIMAL(10,2) as DOUBLE, and the OUT parameter
		// is listed too.
		assertEquals("[INTEGER, DOUBLE]", values(call(c, "DataSourceService", "autoDetectProcedure", "['PROC.proc.PUBLIC.PUBLIC.DOUBLE_IT']"), "dataType") + "");
	}
}
