/*
 * Calls the server's remote-call servlet over HTTP. Each call form-encodes the class name, method
 * name and JSON arguments, POSTs them, and decodes a JSON answer in which retCode "0" means
 * success. Any other code, a transport error or a non-JSON answer becomes a RemoteException. The
 * session cookie captured from a JSESSIONID Set-Cookie header is sent on every later connection,
 * so open must succeed before calls that need a login, and close clears it.
 */
package bof.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import bof.framework.JSONConverter;
import bof.net.sf.json.JSONNull;
import bof.net.sf.json.JSONObject;

/**
 * Java SDK 的连接：经 HTTP 调用服务器的远程调用 Servlet，保持会话 cookie。
 */
public class ClientConnector {

	private static final Logger log = Logger.getLogger(ClientConnector.class);

	/**
	 * Resolved against the base url, which always ends with "/".
	 */
	private static final String RMI_PATH = "vision/RMIServlet";

	private final String url;

	private String sessionCookie;

	/**
	 * @param url 应用的地址，如 http://localhost:8080/galtanor
	 */
	public ClientConnector(String url) {
		// Adds a trailing slash only when missing, so joining a path never leaves a doubled or
		// missing separator.
		this.url = url.endsWith("/") ? url : url + "/";
	}

	/**
	 * 登录（UserService.login），被拒绝时返回 false。
	 */
	public boolean open(String user, String password) {
		try {
			Object result = remoteInvoke("UserService", "login", new Object[] { user, password }).getResult();
			// A Boolean result is used as is; any other non-null result counts as success and null
			// as rejection.
			return result instanceof Boolean ? ((Boolean) result).booleanValue() : result != null;
		} catch (RemoteException e) {
			log.warn("Login of " + user + " failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * 注销（UserService.logout）并丢弃会话。
	 */
	public void close() {
		try {
			if (sessionCookie != null) {
				// Logout is sent only while a session cookie exists; the cookie is cleared in
				// finally even if logout fails.
				remoteInvoke("UserService", "logout", new Object[0]);
			}
		} catch (RemoteException e) {
			log.warn("Logout failed: " + e.getMessage());
		} finally {
			sessionCookie = null;
		}
	}

	/**
	 * 调用服务器上模块的方法，参数按 JSON 数组传送。
	 * 
	 * @throws RemoteException 服务器回答错误或者通讯出错
	 */
	public InvokeResult remoteInvoke(String className, String methodName, Object[] args) {
		String answer;
		try {
			// A null args array is sent as an empty array.
			String params = JSONConverter.toJSON(args == null ? new Object[0] : args).toString();
			String body = "className=" + URLEncoder.encode(className, "UTF-8") + "&methodName="
					+ URLEncoder.encode(methodName, "UTF-8") + "&params=" + URLEncoder.encode(params, "UTF-8");
			HttpURLConnection connection = openConnection(RMI_PATH);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			answer = readAnswer(connection);
		} catch (RemoteException e) {
			// Rethrown unchanged so it is not wrapped a second time by the catch below.
			throw e;
		} catch (Exception e) {
			throw new RemoteException(className + "." + methodName + ": " + e, e);
		}
		JSONObject json;
		try {
			json = JSONObject.fromString(answer);
		} catch (RuntimeException e) {
			throw new RemoteException(className + "." + methodName + ": not a JSON answer: " + answer, e);
		}
		// String.valueOf makes both the number 0 and the string "0" count as success.
		String retCode = String.valueOf(json.get("retCode"));
		if (!"0".equals(retCode)) {
			throw new RemoteException(className + "." + methodName + ": " + retCode + " " + json.get("result")
					+ (json.get("detail") instanceof String ? " (" + json.get("detail") + ")" : ""));
		}
		Object result = json.get("result");
		// A JSON null becomes a Java null, so callers test for null only.
		return new InvokeResult(result instanceof JSONNull ? null : result);
	}

	/**
	 * 打开到应用中某个地址（相对于应用地址）的连接，带上会话 cookie。
	 */
	public HttpURLConnection openConnection(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url
				+ (path.startsWith("/") ? path.substring(1) : path)).openConnection();
		if (sessionCookie != null) {
			connection.setRequestProperty("Cookie", sessionCookie);
		}
		return connection;
	}

	/**
	 * 读取回答（按 Content-Type 的字符集，默认 UTF-8），记下新的会话 cookie。
	 */
	private String readAnswer(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buff = new byte[4096];
			int read;
			while ((read = in.read(buff)) >= 0) {
				out.write(buff, 0, read);
			}
		} finally {
			in.close();
		}
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String cookie : header.getValue()) {
					// Only JSESSIONID is kept, and attributes after the first ';' are dropped, so
					// "JSESSIONID=abc; Path=/" becomes "JSESSIONID=abc".
					if (cookie.startsWith("JSESSIONID=")) {
						int end = cookie.indexOf(';');
						sessionCookie = end < 0 ? cookie : cookie.substring(0, end);
					}
				}
			}
		}
		String contentType = connection.getContentType();
		int index = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		// The search is case-insensitive, but the charset is cut from the original text:
		// "text/html; charset=GBK" gives "GBK", 8 being the length of "charset=".
		return out.toString(index < 0 ? "UTF-8" : contentType.substring(index + 8).trim());
	}
}
