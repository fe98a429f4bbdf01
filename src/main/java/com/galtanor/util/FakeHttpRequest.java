/*
 * HttpServletRequest for work outside a real request. Only the attributes and the character
 * encoding hold state; every other method returns a fixed value: empty or null for parameters,
 * headers, cookies and session, and localhost, port 80, plain HTTP and the default locale for
 * connection details. Code that receives this object must cope with those nulls.
 */
package com.galtanor.util;

import java.io.BufferedReader;
import java.io.StringReader;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 请求之外（启动、定时任务）使用的请求：没有会话，没有参数，属性存放在自身。
 */
public class FakeHttpRequest implements HttpServletRequest {

	/**
	 * A plain HashMap: attributes belong to this instance and are not synchronized, so concurrent
	 * use of one instance needs outside locking.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private String characterEncoding;

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Enumeration getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	/**
	 * 没有会话。
	 */
	public HttpSession getSession(boolean create) {
		// Both getSession variants return null even when create is true, so callers must check for
		// null before using a session.
		return null;
	}

	public HttpSession getSession() {
		return null;
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	public void setCharacterEncoding(String env) {
		this.characterEncoding = env;
	}

	public String getParameter(String name) {
		// There are no parameters: getParameter and getParameterValues return null, while the name
		// enumeration and the map are empty.
		return null;
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(Collections.emptySet());
	}

	public String[] getParameterValues(String name) {
		return null;
	}

	public Map getParameterMap() {
		return Collections.emptyMap();
	}

	public int getContentLength() {
		// -1 is the servlet convention for an unknown content length.
		return -1;
	}

	public String getContentType() {
		return null;
	}

	public ServletInputStream getInputStream() {
		// getInputStream returns null but getReader returns an empty reader, so body reads must go
		// through getReader to avoid a NullPointerException.
		return null;
	}

	public BufferedReader getReader() {
		return new BufferedReader(new StringReader(""));
	}

	public String getProtocol() {
		return "HTTP/1.1";
	}

	public String getScheme() {
		return "http";
	}

	public String getServerName() {
		return "localhost";
	}

	public int getServerPort() {
		return 80;
	}

	public String getRemoteAddr() {
		return "127.0.0.1";
	}

	public String getRemoteHost() {
		return "localhost";
	}

	public Locale getLocale() {
		// Uses the JVM default locale, and getLocales yields that one locale.
		return Locale.getDefault();
	}

	public Enumeration getLocales() {
		return Collections.enumeration(Collections.singleton(Locale.getDefault()));
	}

	public boolean isSecure() {
		return false;
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	public String getRealPath(String path) {
		return null;
	}

	public int getRemotePort() {
		return 0;
	}

	public String getLocalName() {
		return "localhost";
	}

	public String getLocalAddr() {
		return "127.0.0.1";
	}

	public int getLocalPort() {
		return 80;
	}

	public String getAuthType() {
		return null;
	}

	public Cookie[] getCookies() {
		return null;
	}

	public long getDateHeader(String name) {
		// -1 follows the servlet convention for a missing header, as in getIntHeader.
		return -1;
	}

	public String getHeader(String name) {
		return null;
	}

	public Enumeration getHeaders(String name) {
		return Collections.enumeration(Collections.emptySet());
	}

	public Enumeration getHeaderNames() {
		return Collections.enumeration(Collections.emptySet());
	}

	public int getIntHeader(String name) {
		return -1;
	}

	public String getMethod() {
		return "GET";
	}

	public String getPathInfo() {
		return null;
	}

	public String getPathTranslated() {
		return null;
	}

	public String getContextPath() {
		// An empty string is the servlet value for the root context, so paths built from it start
		// at /.
		return "";
	}

	public String getQueryString() {
		return null;
	}

	public String getRemoteUser() {
		return null;
	}

	public boolean isUserInRole(String role) {
		return false;
	}

	public Principal getUserPrincipal() {
		return null;
	}

	public String getRequestedSessionId() {
		return null;
	}

	public String getRequestURI() {
		return "";
	}

	public StringBuffer getRequestURL() {
		return new StringBuffer();
	}

	public String getServletPath() {
		return "";
	}

	public boolean isRequestedSessionIdValid() {
		return false;
	}

	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	public boolean isRequestedSessionIdFromUrl() {
		// Gives the same answer as isRequestedSessionIdFromURL: no session id was requested.
		return false;
	}
}
