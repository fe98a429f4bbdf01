package bof.framework;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import bof.sdk.ClientConnector;

/**
 * The web application as `mvn jetty:run` starts it (src/main/webapp, its web.xml: the framework listener,
 * the filters and the servlets, at /galtanor), on a free port of this machine and a new in-memory repository.
 */
public class TestServer {

	private final Server server;

	private TestServer(String database) throws Exception {
		// Set before the server starts so this server's repository uses this in-memory database;
		// stop() clears it.
		System.setProperty("galtanor.repository.url", "jdbc:hsqldb:mem:" + database);
		// Port 0 takes any free port; getUrl reads the bound port after start.
		server = new Server(0);
		((ServerConnector) server.getConnectors()[0]).setHost("127.0.0.1");
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/galtanor");
		// With parent-first loading the web application uses the test's classes, including the
		// same Framework that stop() stops.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		// server.start() can return normally even when the web application failed, so its
		// availability is checked here.
		if (!webapp.isAvailable()) {
			throw new IllegalStateException("the web application did not start", webapp.getUnavailableException());
		}
	}

	/** Starts the program on a new in-memory repository named after the test. */
	public static TestServer start(String database) throws Exception {
		return new TestServer(database);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/galtanor";
	}

	/** A client of the running program, logged in as the user. */
	public ClientConnector open(String user, String password) {
		ClientConnector connector = new ClientConnector(getUrl());
		if (!connector.open(user, password)) {
			throw new AssertionError(user + " could not log in");
		}
		return connector;
	}

	/** The fields of an HSQL data source on the in-memory database of that name, as createDataSource takes them. */
	public static Map<String, Object> hsqlDataSource(String name) {
		Map<String, Object> source = new HashMap<String, Object>();
		source.put("name", name);
		source.put("driver", "org.hsqldb.jdbc.JDBCDriver");
		source.put("url", "jdbc:hsqldb:mem:" + name);
		source.put("user", "SA");
		source.put("driverType", "HSQL");
		return source;
	}

	public void stop() throws Exception {
		server.stop();
		// The Framework the web application started is static and shared, so it is stopped here. A
		// later server in the same JVM then starts it afresh.
		Framework.stop();
		System.clearProperty("galtanor.repository.url");
	}
}
