package bof.framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.galtanor.filter.CheckIsLoggedFilter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The program as web.xml joins it, for tests: the framework started from bof-config.xml on an in-memory
 * repository, and the remote-call servlet behind CheckIsLoggedFilter at <url>/vision/RMIServlet, with a
 * cookie session (the JDK's HTTP server stands in for the servlet container).
 */
public class TestServer {

	private final HttpServer server;

	private final Map<String, HttpSession> sessions = new HashMap<String, HttpSession>();

	private TestServer(String database) throws IOException {
		System.setProperty("galtanor.repository.url", "jdbc:hsqldb:mem:" + database);
		Framework.start();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final HttpServlet rmi = new RMIServlet();
		final CheckIsLoggedFilter filter = new CheckIsLoggedFilter();
		server.createContext("/galtanor/vision/RMIServlet", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange, new FilterChain() {
					public void doFilter(ServletRequest request, ServletResponse response) throws IOException {
						try {
							rmi.service(request, response);
						} catch (javax.servlet.ServletException e) {
							throw new IOException(e);
						}
					}
				}, filter);
			}
		});
		server.start();
	}

	/** Starts the program on a new in-memory repository named after the test. */
	public static TestServer start(String database) throws IOException {
		return new TestServer(database);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/galtanor";
	}

	public void stop() {
		server.stop(0);
		Framework.stop();
		System.clearProperty("galtanor.repository.url");
	}

	private void serve(HttpExchange exchange, FilterChain chain, CheckIsLoggedFilter filter) throws IOException {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie == null || !sessions.containsKey(cookie)) {
			cookie = "JSESSIONID=s" + sessions.size();
			exchange.getResponseHeaders().add("Set-Cookie", cookie);
			sessions.put(cookie, TestHttp.session());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		for (int b; (b = in.read()) >= 0;) {
			body.write(b);
		}
		Map<String, String> parameters = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int index = pair.indexOf('=');
				if (index > 0) {
					parameters.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
				}
			}
		}
		HttpServletRequest request = TestHttp.request(parameters, body.toString("UTF-8"), sessions.get(cookie));
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		HttpServletResponse response = TestHttp.response(answer);
		try {
			filter.doFilter(request, response, chain);
		} catch (javax.servlet.ServletException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, answer.size());
		OutputStream out = exchange.getResponseBody();
		answer.writeTo(out);
		out.close();
	}
}
