package bof.oltp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.framework.Framework;
import bof.repository.IDAOModule;
import bof.state.IStateModule;
import bof.usermanager.IUserManagerModule;

import com.galtanor.client.businessview.BusinessViewService;
import com.galtanor.repository.DBFunction;
import com.galtanor.repository.GaltaNorDAOFactory;

/**
 * Database functions imported from an .xls list (GaltaNorImporter.importByType("importFunction")): columns
 * database type, kind, name, alias, description, a row per function under a header row.
 */
public class DBFunctionImportTest {

	private static ICatalogTreeModule tree;

	private static IDAOModule dao;

	private static IStateModule state;

	@BeforeClass
	public static void start() {
		System.setProperty("galtanor.repository.url", "jdbc:hsqldb:mem:DBFunctionImportTest");
		Framework framework = Framework.start();
		tree = (ICatalogTreeModule) framework.getModule("CatalogTreeModule");
		dao = (IDAOModule) framework.getModule("DAOModule");
		state = (IStateModule) framework.getModule("StateModule");
		state.setCurrentUser(((IUserManagerModule) framework.getModule("UserManagerModule")).getUserById("ADMIN"));
	}

	@AfterClass
	public static void stop() {
		state.setCurrentUser(null);
		Framework.stop();
		System.clearProperty("galtanor.repository.url");
	}

	/** An uploaded file: only its name and content are read. */
	private static FileItem upload(final String name, String[][] rows) throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet("functions");
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				row.createCell((short) j).setCellValue(rows[i][j]);
			}
		}
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		book.write(bytes);
		return (FileItem) Proxy.newProxyInstance(FileItem.class.getClassLoader(), new Class<?>[] { FileItem.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getName") ? name : new ByteArrayInputStream(bytes.toByteArray());
					}
				});
	}

	private static List<String> children(String id) {
		List<String> result = new ArrayList<String>();
		for (ICatalogElement element : tree.getChildElements(id)) {
			result.add(element.getId() + " " + element.getType());
		}
		return result;
	}

	@Test
	public void functionsAreImportedIntoTheCatalog() throws Exception {
		String[][] list = { { "数据库", "类别", "函数", "别名", "说明" },
				{ "HSQL", "字符串", "UPPER", "UPPER(s)", "大写" },
				{ "HSQL", "字符串", "LOWER", "", "" },
				{ "HSQL", "日期", "NOW", "NOW()", "当前时间" },
				{ "", "", "COALESCE", "", "" } };
		new GaltaNorImporter(tree).importByType("importFunction", new Object[] { upload("functions.txt", list) });
		assertEquals("[]", children("DB_FUNCTIONS").toString()); // only an .xls list is read
		new GaltaNorImporter(tree).importByType("importFunction", new Object[] { upload("functions.xls", list) });
		dao.doCommit();

		assertEquals("[DB_FUNCTIONS.HSQL DB_FUNCTIONS, DB_FUNCTIONS.COALESCE DB_FUNCTION]", children("DB_FUNCTIONS").toString());
		assertEquals("[DB_FUNCTIONS.HSQL.字符串 DB_FUNCTIONS, DB_FUNCTIONS.HSQL.日期 DB_FUNCTIONS]", children("DB_FUNCTIONS.HSQL").toString());
		assertEquals("[DB_FUNCTIONS.HSQL.字符串.LOWER DB_FUNCTION, DB_FUNCTIONS.HSQL.字符串.UPPER DB_FUNCTION]",
				children("DB_FUNCTIONS.HSQL.字符串").toString());
		ICatalogElement lower = tree.getCatalogElementById("DB_FUNCTIONS.HSQL.字符串.LOWER");
		assertEquals("LOWER()", lower.getAlias());
		DBFunction upper = (DBFunction) GaltaNorDAOFactory.getDBFunctionDAO().load("DB_FUNCTIONS.HSQL.字符串.UPPER");
		assertEquals("UPPER UPPER(s) 大写 HSQL 字符串",
				upper.getName() + " " + upper.getAlias() + " " + upper.getDesc() + " " + upper.getDbtype() + " " + upper.getFunckind());
		assertTrue(BusinessViewService.getInstance().isAccessibleDBFunctionNode(lower.getId(), "hsql"));
		dao.doCommit();
	}
}
