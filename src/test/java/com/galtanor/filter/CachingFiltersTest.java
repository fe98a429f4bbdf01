package com.galtanor.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import bof.framework.TestHttp;

/**
 * ETagFilter and GZIPFilter, called as the container calls a filter, on a servlet that writes GBK text through getWriter().
 */
public class CachingFiltersTest {

	private static final String TEXT = "var s = '中文';";

	/** What the test response received. */
	private final Map<String, Object> sent = new HashMap<String, Object>();

	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	private final FilterChain servlet = new FilterChain() {
		public void doFilter(ServletRequest request, ServletResponse response) throws IOException {
			response.setContentType("text/javascript; charset=GBK");
			response.getWriter().print(TEXT);
		}
	};

	@Test
	public void eTagIsSentAndAMatchingRequestGets304() throws Exception {
		ETagFilter filter = new ETagFilter();
		filter.doFilter((ServletRequest) request(new HashMap<String, String>()), (ServletResponse) response(), servlet);
		assertArrayEquals(TEXT.getBytes("GBK"), body.toByteArray());
		assertEquals(TEXT.getBytes("GBK").length, sent.get("setContentLength"));
		String eTag = (String) sent.get("ETag");
		assertNotNull(eTag);

		sent.clear();
		body.reset();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("If-None-Match", eTag);
		filter.doFilter((ServletRequest) request(headers), (ServletResponse) response(), servlet);
		assertEquals(HttpServletResponse.SC_NOT_MODIFIED, sent.get("sendError"));
		assertEquals(0, body.size());
	}

	@Test
	public void gzipFilterCompressesForMsie() throws Exception {
		GZIPFilter filter = new GZIPFilter();
		filter.init((FilterConfig) proxy(FilterConfig.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return null;
			}
		}));
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Encoding", "gzip, deflate");
		headers.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1)");
		filter.doFilter((ServletRequest) request(headers), (ServletResponse) response(), servlet);
		assertEquals("gzip", sent.get("Content-Encoding"));
		assertEquals(body.size(), sent.get("setContentLength"));
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(body.toByteArray()));
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			plain.write(b);
		}
		assertEquals(TEXT, plain.toString("GBK"));
	}

	private static HttpServletRequest request(final Map<String, String> headers) {
		return (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getHeader")) {
					return headers.get(args[0]);
				}
				return name.equals("getRequestURI") ? "/galtanor/js/a.js" : null;
			}
		});
	}

	private HttpServletResponse response() {
		return (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("setContentType") || name.equals("setContentLength") || name.equals("sendError")) {
					sent.put(name, args[0]);
				} else if (name.equals("setHeader")) {
					sent.put((String) args[0], args[1]);
				} else if (name.equals("containsHeader")) {
					return sent.containsKey(args[0]);
				} else if (name.equals("getContentType")) {
					return sent.get("setContentType");
				} else if (name.equals("getCharacterEncoding")) {
					String type = (String) sent.get("setContentType");
					return type == null ? "ISO-8859-1" : type.substring(type.indexOf("charset=") + 8);
				} else if (name.equals("getOutputStream")) {
					return new TestHttp.BytesOut(body);
				}
				return null;
			}
		});
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(CachingFiltersTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}
}
