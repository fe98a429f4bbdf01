package com.galtanor.client.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;

import com.galtanor.client.Shop;

/**
 * Parameters created, updated and read through the remote ParamService, and their candidate values computed by
 * SQL on the data source, from a constant list and by a function.
 */
public class ParamServiceTest {

	private static TestServer server;

	private static Shop shop;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("ParamServiceTest");
		ClientConnector connector = server.open("admin", "manager");
		shop = new Shop(connector, "paramshop");
	}

	@AfterClass
	public static void stop() throws Exception {
		// The direct database connection used by the second test is closed before the server
		// stops.
		shop.db.close();
		server.stop();
	}

	@Test
	public void parametersCreatedUpdatedAndReadWithTheirCandidateValues() {
		// The SQL returns the value and then its label, read back below as value/label.
		String city = shop.createParam("city", "STRING", "SQL", "select distinct CITY, CITY from CUSTOMER order by 1");
		String min = shop.createParam("min", "DOUBLE", "CONSTLIST", "[[\"10\",\"ten\"],[\"100\",\"hundred\"]]");
		String dep = shop.createParam("dep", "STRING", "FUNC", "GetSubDepartments");
		assertEquals("PARAM.paramshop.city", city);
		// Reusing the name city in the same data source fails with the code itself, not an
		// exception.
		assertEquals("SYSRES_DUPLICATE_NAME", shop.error("ParamService", "createParam", shop.ds, "PARAMS", "city", "",
				"", "STRING", "SQL", "select 1", "CONSTLIST", "", Boolean.TRUE, Boolean.FALSE, "COMBOBOX", "{}", null,
				"", null, "", Boolean.FALSE));

		assertEquals("Paris/Paris,Rome/Rome", Shop.rows(shop.call("ParamService", "getParamStandbyValue", city)));
		assertEquals("10/ten,100/hundred", Shop.rows(shop.call("ParamService", "getParamStandbyValue", min)));
		// the function needs a parent department, which a parameter cannot give it
		assertNull(shop.call("ParamService", "getParamStandbyValue", dep));

		// The update switches min from a constant list to SQL and from DOUBLE to INTEGER.
		shop.call("ParamService", "updateParam", min, "Minimum", "d", "INTEGER", "SQL", "select OID, AMOUNT from ORDERS"
				+ " where AMOUNT > 50 order by OID", "CONSTLIST", "[[\"1\",\"1\"]]", Boolean.FALSE, Boolean.TRUE,
				"TEXTINPUT", "{}", null, "", null, "", Boolean.TRUE);
		JSONObject read = (JSONObject) shop.call("ParamService", "getParamById", min);
		assertEquals("Minimum/INTEGER/TEXTINPUT/true", read.getString("alias") + "/" + read.getString("type") + "/"
				+ read.getString("componentType") + "/" + read.get("multSelect"));
		// Only the orders with AMOUNT over 50 remain: 10 and 12.
		assertEquals("10/100.5,12/300", Shop.rows(shop.call("ParamService", "getParamStandbyValue", min)));

		JSONArray columns = (JSONArray) shop.call("ParamService", "getOutputColumns",
				"select NAME as n, CITY c, BIRTH from CUSTOMER");
		// A column alias is returned as written, in lowercase, while an unaliased column keeps the
		// table's name.
		assertEquals("[[\"n\",\"n\"],[\"c\",\"c\"],[\"BIRTH\",\"BIRTH\"]]", columns.toString());
	}

	@Test
	public void statementsBeforeTheSelectRunOnlyForTheirOwnParameter() throws Exception {
		// VISIT is created straight on the database, without the service knowing.
		Statement stat = shop.db.createStatement();
		stat.execute("create table VISIT(V int)");
		stat.close();
		// The insert runs before the select every time this parameter's values are computed.
		String counted = shop.createParam("counted", "INTEGER", "SQL",
				"insert into VISIT values(1);\nselect count(*), count(*) from VISIT");
		String count = shop.createParam("count", "INTEGER", "SQL", "select count(*), count(*) from VISIT");
		assertEquals("1/1", Shop.rows(shop.call("ParamService", "getParamStandbyValue", counted)));
		// count only reads, so it sees the single row inserted by the first call.
		assertEquals("1/1", Shop.rows(shop.call("ParamService", "getParamStandbyValue", count)));
		// The second call for counted inserts again, so the count is now 2.
		assertEquals("2/2", Shop.rows(shop.call("ParamService", "getParamStandbyValue", counted)));
	}
}
