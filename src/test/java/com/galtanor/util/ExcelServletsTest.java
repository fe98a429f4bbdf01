package com.galtanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;

import com.galtanor.ShopReports;

/**
 * A business view's Excel template uploaded and downloaded and then filled by the report's Excel export; a list
 * of values imported from an .xls file as a filter on a report field. The servlets leave no repository session open.
 */
public class ExcelServletsTest {

	private static TestServer server;

	private static ShopReports shop;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("ExcelServletsTest");
		shop = new ShopReports(server.getUrl(), "excelshop");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void uploadedTemplateIsDownloadedAgainAndFilledByTheExport() throws Exception {
		String view = shop.openView("select region, product, qty from sales", "region=地区,product=产品,qty=数量:INTEGER");
		byte[] template = ShopReports.xls("0|标题", "1|销售模板", "3|列", "8|合计", "9|审核人");
		// The upload servlet answers with a script that calls the dialog in the parent frame,
		// carrying true and the message.
		String answer = new String(shop.upload("vision/UploadExcelServlet", "bvClientId", view, "excelTemplate", "f.xls", template));
		assertEquals("<script>parent.dialog.finishedUpLoad(true,'上传成功')</script>", answer);
		String define = (String) shop.call("BusinessViewService", "getExcel", view);
		// The uploaded sheet is kept as the view's Excel define; a text cell such as the one in
		// row 9 becomes normal data at its row and column.
		assertTrue(define, define.contains("<normal-data row=\"9\" col=\"0\" value=\"审核人\" />"));

		HSSFSheet downloaded = ShopReports.sheet(shop.post("vision/DownloadExcelServlet", "bvClientId", view));
		assertEquals("销售模板", ShopReports.cell(downloaded, 1, 0));
		// The file name is sent as its GBK bytes read as ISO-8859-1, so the header carries those
		// bytes unchanged.
		assertEquals("attachment;filename=" + new String("可视化查询模板".getBytes("GBK"), "ISO-8859-1") + ".xls", shop.disposition);

		// Formulas fill (0,0) and (1,2), row 3 holds the field headers, data starts at row 4 and
		// the tail at row 8; only the fields named in the headers are exported.
		String tailed = "<?xml version=\"1.0\" encoding=\"GBK\" ?><xls><fixed>"
				+ "<formula row=\"0\" col=\"0\" value=\"CurrentReportName\" /><formula row=\"1\" col=\"2\" value=\"currentuseralias\" />"
				+ "</fixed><body field-data-start-row=\"4\" ignore-other-fields=\"true\"><field-header row=\"3\" col=\"0\" "
				+ "type=\"FIELD-NAME\" value=\"产品\" /><field-header row=\"3\" col=\"1\" type=\"FIELD-ORDER\" value=\"2\" /></body>"
				+ "<tail tail-start-row=\"8\"><normal-data row=\"9\" col=\"0\" value=\"审核人：张三\" /></tail></xls>";
		shop.call("BusinessViewService", "setExcelDefine", view, tailed);
		String report = shop.report(shop.saveView(view, "templated"));
		HSSFSheet sheet = ShopReports.sheet(shop.post("vision/ExportServlet", "clientId", report, "type", "EXCEL"));
		assertEquals("新报表", ShopReports.cell(sheet, 0, 0));
		assertEquals("管理员", ShopReports.cell(sheet, 1, 2));
		assertEquals("产品", ShopReports.cell(sheet, 3, 0));
		assertEquals("数量", ShopReports.cell(sheet, 3, 1));
		assertEquals("苹果", ShopReports.cell(sheet, 4, 0));
		assertEquals("3.0", ShopReports.cell(sheet, 4, 1));
		// Five data rows fill rows 4 to 8, the last of them where the tail started.
		assertEquals("香蕉", ShopReports.cell(sheet, 8, 0));
		// the tail moved down below the five rows of data
		assertEquals("合计", ShopReports.cell(sheet, 9, 0));
		// Each tail row shifts by one: template row 8 lands on 9 and row 9 on 10.
		assertEquals("审核人：张三", ShopReports.cell(sheet, 10, 0));

		// The greedy pattern drops the whole tail element; it matches only because the define is
		// one line, as '.' does not match line breaks.
		shop.call("BusinessViewService", "setExcelDefine", view, tailed.replaceAll("<tail.*</tail>", ""));
		sheet = ShopReports.sheet(shop.post("vision/ExportServlet", "clientId", shop.report(shop.saveView(view, "untailed")), "type", "EXCEL"));
		assertEquals("产品", ShopReports.cell(sheet, 3, 0)); // without a tail the head stays above the data
	}

	@Test
	public void uploadedTemplateGoesToTheViewThatIsOverwritten() throws Exception {
		String target = shop.view("target", "select region from sales", "region=地区");
		String view = shop.openView("select region from sales", "region=地区");
		shop.upload("vision/UploadExcelServlet", "bvClientId", view, "excelTemplate", "f.xls", ShopReports.xls("0|标题"));
		// The template uploaded to the open view must travel with it when it overwrites the saved
		// view.
		shop.call("BusinessViewService", "overwrite", view, target, null);
		// The first element of the answer is the client id of the view just opened, whose template
		// is what is checked.
		String opened = ((JSONArray) shop.call("BusinessViewService", "openBusinessView", target)).getString(0);
		assertEquals(Boolean.TRUE, shop.call("BusinessViewService", "hasExcelTemplate", opened));
	}

	@Test
	public void uploadEndsTheRepositorySessionOfItsThread() throws Exception {
		String view = shop.openView("select region from sales", "region=地区");
		shop.upload("vision/UploadExcelServlet", "bvClientId", view, "excelTemplate", "f.xls", ShopReports.xls("0|标题"));
		// The repository's in-memory database, opened by name; each session still inside a
		// transaction is counted.
		Connection repository = DriverManager.getConnection("jdbc:hsqldb:mem:ExcelServletsTest", "SA", "");
		ResultSet open = repository.createStatement().executeQuery(
				"select count(*) from information_schema.system_sessions where transaction");
		open.next();
		// Zero means the upload servlet ended its repository session instead of leaving it open.
		assertEquals(0, open.getInt(1));
		repository.close();
	}

	@Test
	public void downloadOfAViewNotInTheSessionAnswersAnAlertInGbk() throws Exception {
		// An unknown client id gives a script alert rather than a file, encoded in GBK as the
		// content type states.
		assertEquals("<script>parent.alert('下载失败：业务视图已被删除', '下载失败');</script>",
				new String(shop.post("vision/DownloadExcelServlet", "bvClientId", "nope"), "GBK"));
		assertEquals("text/plain; charset=GBK", shop.contentType);
	}

	@Test
	public void importReadsTheFieldFromA1AndTheValuesBelow() throws Exception {
		String report = shop.report(shop.view("sales", "select region, product from sales", "region=地区,product=产品"));
		// Cell A1 must name a field of the view; 库存 is none, and the error still comes back
		// through the dialog call with true.
		assertEquals("<script>parent.dialog.finishedUpLoad(true,'业务视图字段不存在: 库存');</script>", new String(shop.upload(
				"vision/ImportFieldDataServlet", "clientId", report, "excelFile", "f.xls", ShopReports.xls("0|库存", "1|苹果")), "GBK"));
		assertEquals("text/html; charset=GBK", shop.contentType);
		// Bytes that are not an .xls file pass the reader's error message through unchanged.
		assertTrue(new String(shop.upload("vision/ImportFieldDataServlet", "clientId", report, "excelFile", "f.xls", "a,b".getBytes()), "GBK")
				.startsWith("<script>parent.dialog.finishedUpLoad(true,'Unable to read entire header"));
		// the values go into a temporary table, which only an Oracle data source has (TempTablePool)
		assertTrue(new String(shop.upload("vision/ImportFieldDataServlet", "clientId", report, "excelFile", "f.xls",
				ShopReports.xls("0|产品", "1|苹果", "2|香蕉")), "GBK").contains("FQ_SESSION_COUNTER"));
	}
}
