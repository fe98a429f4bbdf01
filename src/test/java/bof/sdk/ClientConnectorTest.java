package bof.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.Framework;
import bof.framework.RMIServlet;
import bof.framework.TestHttp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * ClientConnector against the remote-call servlet, served by the JDK's HTTP server with a cookie session.
 */
public class ClientConnectorTest {

	private static HttpServer server;

	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		Framework.start("bof-config-rmi-test.xml");
		final Map<String, HttpSession> sessions = new HashMap<String, HttpSession>();
		// Port 0 takes any free port; backlog 0 leaves the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/galtanor/vision/RMIServlet", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					String cookie = exchange.getRequestHeaders().getFirst("Cookie");
					if (cookie == null) {
						// A request without a cookie gets a new numbered session, so each new
						// ClientConnector has a session of its own.
						cookie = "JSESSIONID=s" + sessions.size();
						exchange.getResponseHeaders().add("Set-Cookie", cookie + ";Path=/galtanor");
						sessions.put(cookie, TestHttp.session());
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream in = exchange.getRequestBody();
					// The body is read to the end and decoded as UTF-8 before the servlet sees it.
					for (int b; (b = in.read()) >= 0;) {
						body.write(b);
					}
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					new RMIServlet().service(TestHttp.request(new HashMap<String, String>(), body.toString("UTF-8"),
							sessions.get(cookie)), TestHttp.response(answer));
					exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
					// The answer is fully buffered, so its length is known for the header.
					exchange.sendResponseHeaders(200, answer.size());
					OutputStream out = exchange.getResponseBody();
					answer.writeTo(out);
					out.close();
				} catch (Exception e) {
					// HttpHandler.handle may not throw checked exceptions.
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		// Base path matches the cookie's Path, so the connector sends the cookie on every call
		// under it.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/galtanor";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		Framework.stop();
	}

	@Test
	public void remoteCallsShareTheSession() {
		ClientConnector connector = new ClientConnector(url);
		connector.remoteInvoke("Recorder", "remember", new Object[] { "v1" });
		assertEquals("v1", connector.remoteInvoke("Recorder", "recall", new Object[0]).getResult());
		assertEquals("list [a, b]",
				connector.remoteInvoke("Recorder", "describe", new Object[] { Arrays.asList("a", "b") }).getResult());
		// A new connector has no cookie and lands in a fresh session, where nothing was
		// remembered.
		assertNull(new ClientConnector(url).remoteInvoke("Recorder", "recall", new Object[0]).getResult());
	}

	@Test
	public void failedCallThrowsRemoteException() {
		ClientConnector connector = new ClientConnector(url);
		try {
			connector.remoteInvoke("Recorder", "fail", new Object[0]);
			fail();
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("UNKNOWN_ERROR"));
		}
		// A refused login is returned as false, not thrown.
		assertFalse(connector.open("ADMIN", "manager"));
	}
}
