/*
 * Remote client for one report session on the server. open must run first: it calls openQuery and
 * keeps the returned clientId, which every later call passes to ClientReportService through
 * invoke. Parameter calls, execute, save and clone all go through that RPC path, while doExport
 * posts a form to the export servlet over a raw HTTP connection and streams the response.
 */
package com.galtanor.sdk.simplereport;

import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;
import bof.sdk.RemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK 的报表客户端：在服务器上打开一张报表（ClientReportService 的一个客户端），设置参数、执行、导出、另存.
 */
public class Report {

	private static final String SERVICE = "ClientReportService";

	private static final String EXPORT_PATH = "vision/ExportServlet";

	private final ClientConnector connector;

	/** 服务器上此报表客户端的标识. */
	private String clientId;

	private String reportId;

	private String reportName;

	private String desc;

	public Report(ClientConnector connector) {
		this.connector = connector;
	}

	/**
	 * 打开报表.
	 */
	public void open(String reportId) throws RemoteException {
		JSONObject view = (JSONObject) invoke("openQuery", reportId);
		this.reportId = reportId;
		// clientId names the server-side session; until open succeeds it is null, and later calls
		// send null.
		this.clientId = view.getString("clientId");
		JSONObject bean = view.getJSONObject("reportBean");
		this.reportName = text(bean, "alias");
		this.desc = text(bean, "desc");
	}

	/**
	 * 报表每页的行数.
	 */
	public int getRowsPerPage() throws RemoteException {
		return toInt(invoke("getQueryDefaultRows", clientId));
	}

	/**
	 * 打开的报表的名称（别名）.
	 */
	public String getCurrentReportName() {
		return reportName;
	}

	/**
	 * 参数的候选值.
	 */
	public List<NameValuePair> getParamStandbyValue(String paramId) throws RemoteException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		JSONArray values = (JSONArray) invoke("getParamStandbyValue", clientId, paramId);
		for (int i = 0; values != null && i < values.length(); i++) {
			JSONArray value = values.getJSONArray(i);
			// Each entry is [value, display], so index 1 becomes the name and index 0 the value; a
			// null array gives an empty list.
			pairs.add(new NameValuePair(value.getString(1), value.getString(0)));
		}
		return pairs;
	}

	public void setParamValue(String paramId, String value, String displayValue) {
		invoke("setParamValue", clientId, paramId, value, displayValue);
	}

	/**
	 * 按每页 rowsPerPage 行执行报表.
	 * @return 结果的行数
	 */
	public int execute(int rowsPerPage) throws RemoteException {
		// The page size is sent first so that the following executeQuery sees it.
		invoke("setRowsPerPage", clientId, rowsPerPage);
		return toInt(invoke("executeQuery", clientId));
	}

	/**
	 * 导出执行结果（ExportServlet），写到输出流.
	 * @param type 导出类型：CSV、EXCEL、TXT、MHT
	 * @param delimiter 文本导出的分隔符
	 * @param maxRow 最多导出的行数
	 * @param out 输出
	 */
	public void doExport(String type, String delimiter, String maxRow, OutputStream out) {
		try {
			// URLEncoder rejects null, so all four arguments must be non-null; each is encoded as
			// UTF-8 form data.
			String body = "clientId=" + URLEncoder.encode(clientId, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8")
					+ "&delimiter=" + URLEncoder.encode(delimiter, "UTF-8") + "&maxRow="
					+ URLEncoder.encode(maxRow, "UTF-8");
			HttpURLConnection connection = connector.openConnection(EXPORT_PATH);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream request = connection.getOutputStream();
			try {
				request.write(body.getBytes("UTF-8"));
			} finally {
				// The body is fully written and closed before the response is read.
				request.close();
			}
			InputStream in = connection.getInputStream();
			try {
				byte[] buff = new byte[4096];
				// Copies in 4096-byte chunks until read returns -1; out is left open for the
				// caller.
				for (int n = in.read(buff); n >= 0; n = in.read(buff)) {
					out.write(buff, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// The IOException is wrapped; RemoteException is unchecked here, because setParamValue
			// calls invoke without declaring it.
			throw new RemoteException("ExportServlet: " + e, e);
		}
	}

	/**
	 * 把报表的当前状态（如参数值）保存回打开的报表.
	 */
	public void updateQuery() {
		// A null description is sent as an empty string.
		invoke("overwriteQuery", clientId, reportId, desc == null ? "" : desc);
	}

	/**
	 * 把报表复制为目录 parentFolderId 下的一张存储报表.
	 * @return 新报表的id
	 */
	public String cloneQuery(String name, String parentFolderId, String alias, String desc) {
		// The server takes parentFolderId before name, unlike this method's parameter order.
		return (String) invoke("cloneQuery", clientId, parentFolderId, name, alias, desc);
	}

	/**
	 * 把当前结果的第一页存入报表 reportId.
	 */
	public void dump(String reportId) {
		invoke("dump", clientId, reportId);
	}

	private Object invoke(String method, Object... args) {
		return connector.remoteInvoke(SERVICE, method, args).getResult();
	}

	private static int toInt(Object value) {
		// Accepts a Number or a numeric string, e.g. 120 or "120" both give 120; anything else
		// throws NumberFormatException.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
	}

	private static String text(JSONObject json, String key) {
		Object value = json.get(key);
		// Any non-string value, such as a JSON null, becomes null.
		return value instanceof String ? (String) value : null;
	}
}
