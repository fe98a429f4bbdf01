package com.galtanor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;

/**
 * The way the browser comes to an open report, for the servlet tests: a sales database made here (HSQLDB in
 * memory, in the server's JVM), its data source, text business views saved in the catalog and reports opened
 * on them through remote calls; then the servlets posted to with the session cookie.
 */
public class ShopReports {

	public final ClientConnector connector;

	private final String dataSource;

	/** Field ids of the views made here, by field name. */
	public final Map<String, String> fields = new HashMap<String, String>();

	/** Content-Type and Content-Disposition of the last answer. */
	public String contentType, disposition;

	public ShopReports(String url, String database) throws Exception {
		// The server reaches this database by the same name through hsqlDataSource; both run in
		// one JVM.
		Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:" + database, "SA", "");
		Statement stat = conn.createStatement();
		stat.execute("create table sales (region varchar(20), product varchar(20), amount double, qty integer)");
		stat.execute("insert into sales values ('华东', '苹果', 120.5, 3), ('华东', '香蕉', 80.25, 5), "
				+ "('华北', '苹果', 200, 8), ('华北', '橙子, 大', 55.5, 2), ('华南', '香蕉', 99, 4)");
		// Closing the connection leaves the in-memory database in place; HSQLDB drops it only on
		// shutdown.
		conn.close();
		connector = new ClientConnector(url);
		// Every later remote call needs this administrator session.
		if (!connector.open("admin", "manager")) {
			throw new IllegalStateException("no login");
		}
		Map<String, Object> ds = TestServer.hsqlDataSource(database);
		dataSource = (String) call("DataSourceService", "createDataSource", ds);
	}

	public Object call(String service, String method, Object... args) {
		return connector.remoteInvoke(service, method, args).getResult();
	}

	/**
	 * A text business view saved under the default folder; fieldInfo gives the output fields' alias and type by
	 * name, as "name=alias:TYPE,..." (type STRING when left out). Returns the view's id.
	 */
	public String view(String name, String sql, String fieldInfo) {
		return saveView(openView(sql, fieldInfo), name);
	}

	/** A new text business view in the session, not saved yet: its client id. */
	public String openView(String sql, String fieldInfo) {
		// createBusinessView answers an array whose first element is the client id.
		String clientId = ((JSONArray) call("BusinessViewService", "createBusinessView", dataSource, true)).getString(0);
		call("BusinessViewService", "setTextQueryValue", clientId, sql);
		JSONArray outputs = (JSONArray) call("BusinessViewService", "getOutputFieldList", clientId);
		for (int i = 0; i < outputs.length(); i++) {
			JSONObject field = outputs.getJSONObject(i);
			// Example: "region=Region,amount=Amount:DOUBLE" sets both aliases and the type of
			// amount. Names not in the query are skipped; a matching entry without '=' throws.
			for (String info : fieldInfo.split(",")) {
				String[] nameRest = info.split("=");
				if (nameRest[0].equals(field.getString("name"))) {
					String[] aliasType = nameRest[1].split(":");
					call("BusinessViewService", "setOutputFieldInfo", clientId, field.getString("id"), "alias", aliasType[0]);
					if (aliasType.length > 1) {
						call("BusinessViewService", "setOutputFieldInfo", clientId, field.getString("id"), "dataType", aliasType[1]);
					}
				}
			}
			// Every output field is recorded, with info or not; a later view overwrites entries of
			// the same name.
			fields.put(field.getString("name"), field.getString("id"));
		}
		return clientId;
	}

	public String saveView(String clientId, String name) {
		String id = (String) call("BusinessViewService", "saveAs", clientId, "DEFAULT_TREENODE", name, name, "");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// Keeps the last dot-separated part of the session id under the saved view, e.g.
			// "a.b.f3" becomes "BizViewOutField.V1.f3". Every entry is rewritten, so all ids name
			// the view saved last.
			String[] parts = field.getValue().split("\\.");
			field.setValue("BizViewOutField." + id + "." + parts[parts.length - 1]);
		}
		return id;
	}

	/** A new report on the view, run: its client id. */
	public String report(String viewId) {
		String clientId = ((JSONObject) call("ClientReportService", "createSimpleReport")).getString("clientId");
		call("ClientReportService", "initFromBizView", clientId, viewId, true);
		call("ClientReportService", "executeQuery", clientId);
		return clientId;
	}

	/** Posts the name/value pairs, url-encoded in GBK as the browser's pages do, to the servlet at path: the answer's bytes. */
	public byte[] post(String path, String... nameValues) throws IOException {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			// Only the values are encoded, in GBK; names go in as given.
			query.append(i == 0 ? "" : "&").append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "GBK"));
		}
		HttpURLConnection conn = connector.openConnection(path);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// URL-encoded text is ASCII, so ISO-8859-1 gives its bytes unchanged.
		return send(conn, query.toString().getBytes("ISO-8859-1"));
	}

	/** Posts a multipart form: a field and a file. */
	public byte[] upload(String path, String field, String value, String fileField, String fileName, byte[] file) throws IOException {
		// nanoTime makes the boundary unlikely to appear inside the file bytes.
		String boundary = "----shop" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Headers are sent as ISO-8859-1; characters outside it in names, value or file name
		// become '?'.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + value + "\r\n--"
				+ boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes("ISO-8859-1"));
		body.write(file);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("ISO-8859-1"));
		HttpURLConnection conn = connector.openConnection(path);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		return send(conn, body.toByteArray());
	}

	private byte[] send(HttpURLConnection conn, byte[] body) throws IOException {
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		// For an error status HttpURLConnection throws IOException here, so only successful
		// answers come back.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buff = new byte[8192];
		for (int n; (n = in.read(buff)) > 0;) {
			answer.write(buff, 0, n);
		}
		in.close();
		// Kept for the last answer only; each call overwrites them.
		contentType = conn.getContentType();
		disposition = conn.getHeaderField("Content-Disposition");
		return answer.toByteArray();
	}

	/** An .xls file whose rows are given as "row|cell0|cell1|...". */
	public static byte[] xls(String... rows) throws IOException {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		for (String row : rows) {
			// Limit -1 keeps trailing empty cells: "0|a||" gives row 0 with cells "a", "", "".
			String[] cells = row.split("\\|", -1);
			HSSFRow r = sheet.createRow(Integer.parseInt(cells[0]));
			for (int c = 1; c < cells.length; c++) {
				r.createCell((short) (c - 1)).setCellValue(new HSSFRichTextString(cells[c]));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	public static HSSFSheet sheet(byte[] xls) throws IOException {
		return new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
	}

	/** The text of a cell (numbers as numbers), or null when the cell is not there. */
	@SuppressWarnings("deprecation")
	public static String cell(HSSFSheet sheet, int row, int col) {
		HSSFRow r = sheet.getRow(row);
		if (r == null || r.getCell((short) col) == null) {
			return null;
		}
		// Cell type 0 is numeric in HSSF; numbers come back as doubles, e.g. 8 as "8.0".
		return r.getCell((short) col).getCellType() == 0 ? String.valueOf(r.getCell((short) col).getNumericCellValue())
				: r.getCell((short) col).getRichStringCellValue().getString();
	}
}
