package bof.oltp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;

import com.galtanor.ShopReports;
import com.galtanor.sdk.catalog.CatalogElement;
import com.galtanor.sdk.catalog.CatalogService;

/**
 * Database functions imported from an .xls list uploaded to /vision/ImportServlet with the type importFunction
 * (handed on to GaltaNorImporter.importByType): columns database type, kind, name, alias, description, a row per
 * function under a header row.
 */
public class DBFunctionImportTest {

	private static TestServer server;

	private static ShopReports shop;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("DBFunctionImportTest");
		shop = new ShopReports(server.getUrl(), "functionshop");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** The function tree under the node as the browser reads it: alias and type of each child. */
	private static List<String> children(String id) {
		List<String> result = new ArrayList<String>();
		for (Object element : new CatalogService(shop.connector).getChildElements(id)) {
			result.add(((CatalogElement) element).getAlias() + " " + ((CatalogElement) element).getType());
		}
		return result;
	}

	@Test
	public void functionsAreImportedIntoTheCatalog() throws Exception {
		// The first row is the header. An empty alias is shown as NAME(). A row with no database
		// type and no kind sits directly under DB_FUNCTIONS.
		byte[] list = ShopReports.xls("0|数据库|类别|函数|别名|说明", "1|HSQL|字符串|UPPER|UPPER(s)|大写", "2|HSQL|字符串|LOWER||",
				"3|HSQL|日期|NOW|NOW()|当前时间", "4|MYSQL|日期|CURDATE||", "5|||COALESCE||");
		// A .txt upload still answers OK but imports nothing, as the next assertion shows.
		assertEquals("OK", new String(shop.upload("vision/ImportServlet", "type", "importFunction", "file", "functions.txt", list)));
		assertEquals("[]", children("DB_FUNCTIONS").toString()); // only an .xls list is read
		assertEquals("OK", new String(shop.upload("vision/ImportServlet", "type", "importFunction", "file", "functions.xls", list)));

		// The expected order is not row order: LOWER() comes before UPPER(s) although UPPER is
		// listed first.
		assertEquals("[HSQL DB_FUNCTIONS, MYSQL DB_FUNCTIONS, COALESCE() DB_FUNCTION]", children("DB_FUNCTIONS").toString());
		assertEquals("[字符串 DB_FUNCTIONS, 日期 DB_FUNCTIONS]", children("DB_FUNCTIONS.HSQL").toString());
		assertEquals("[LOWER() DB_FUNCTION, UPPER(s) DB_FUNCTION]", children("DB_FUNCTIONS.HSQL.字符串").toString());
		assertEquals("[CURDATE() DB_FUNCTION]", children("DB_FUNCTIONS.MYSQL.日期").toString());
	}
}
