package com.galtanor.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.Framework;

/**
 * The web application (its web.xml) serving static files: a script and a style sheet in GBK are laid beside
 * the webapp's own files here. The filters give them the GBK charset, an ETag (304 when it matches) and gzip
 * for IE 7 and 8.
 */
public class StaticFileFiltersTest {

	private static Server server;

	private static String url;

	/**
	 * Kept as the exact GBK bytes, so the body and the length part of the ETag are checked against
	 * GBK and not against another encoding of the same text.
	 */
	private static final byte[] SCRIPT = gbk("var title = '报表';\n");

	@BeforeClass
	public static void start() throws Exception {
		// This directory is the second base of the ResourceCollection below, so report.js and
		// base.css are served under /galtanor/vision/ next to the webapp's own files.
		File files = Files.createTempDirectory("static").toFile();
		new File(files, "vision/js").mkdirs();
		Files.write(new File(files, "vision/js/report.js").toPath(), SCRIPT);
		Files.write(new File(files, "vision/base.css").toPath(), gbk("body { font-family: 宋体; }\n"));
		// Set before server.start() so the webapp starts on its own in-memory repository; stop()
		// clears it.
		System.setProperty("galtanor.repository.url", "jdbc:hsqldb:mem:StaticFileFiltersTest");
		// Port 0 lets the system pick a free port, which is read back into url once the server has
		// started.
		server = new Server(0);
		((ServerConnector) server.getConnectors()[0]).setHost("127.0.0.1");
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/galtanor");
		webapp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		webapp.setBaseResource(new ResourceCollection(Resource.newResource("src/main/webapp"), Resource.newResource(files)));
		// Classes are looked up in the test's class loader first, so the webapp and stop() use the
		// same Framework class.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/galtanor/vision/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		Framework.stop();
		System.clearProperty("galtanor.repository.url");
	}

	private static byte[] gbk(String text) {
		try {
			return text.getBytes("GBK");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static HttpURLConnection get(String path, String... headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url + path).openConnection();
		// Headers are given as name, value pairs; an odd count runs past the array.
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		return conn;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		for (int n; (n = in.read(buff)) > 0;) {
			out.write(buff, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void scriptHasTheGbkCharsetAndAnETagThatAnswers304() throws Exception {
		HttpURLConnection conn = get("js/report.js");
		assertArrayEquals(SCRIPT, read(conn.getInputStream()));
		assertEquals("text/javascript; charset=GBK", conn.getContentType());
		String eTag = conn.getHeaderField("ETag");
		// The ETag is the body length, a dash, then a number that may be negative; the 20-byte
		// script gives "20-123" or "20--123".
		assertTrue(eTag, eTag.matches("\"" + SCRIPT.length + "--?\\d+\""));
		conn = get("js/report.js", "If-None-Match", eTag);
		assertEquals(304, conn.getResponseCode());
		// An ETag that does not match gets the full answer again.
		assertEquals(200, get("js/report.js", "If-None-Match", "\"1-1\"").getResponseCode());
	}

	@Test
	public void styleSheetIsGzippedForInternetExplorer7And8Only() throws Exception {
		HttpURLConnection conn = get("base.css", "User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)", "Accept-Encoding", "gzip");
		assertEquals("gzip", conn.getHeaderField("Content-Encoding"));
		assertEquals("text/css; charset=GBK", conn.getContentType());
		assertArrayEquals(gbk("body { font-family: 宋体; }\n"), read(new GZIPInputStream(conn.getInputStream())));
		// Gzip depends on the IE 7 or 8 agent, not on Accept-Encoding alone.
		conn = get("base.css", "User-Agent", "Mozilla/5.0 Firefox/115.0", "Accept-Encoding", "gzip");
		assertNull(conn.getHeaderField("Content-Encoding"));
		assertArrayEquals(gbk("body { font-family: 宋体; }\n"), read(conn.getInputStream()));
		// the servlets' answers pass by both filters
		conn = get("RMIServlet?className=UserService&methodName=isLogged&params=%5B%5D", "User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0)", "Accept-Encoding", "gzip");
		// Even with an IE 7 agent and gzip accepted, this answer comes plain and without an ETag;
		// %5B%5D is the URL-encoded empty list [].
		assertEquals("{\"retCode\":\"0\",\"result\":false}", new String(read(conn.getInputStream()), "UTF-8"));
		assertNull(conn.getHeaderField("ETag"));
		assertNull(conn.getHeaderField("Content-Encoding"));
	}
}
