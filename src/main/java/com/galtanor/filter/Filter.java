/*
 * Adapts the servlet filter callbacks to HTTP: init stores the config before calling doInit,
 * destroy calls doDestroy, and doFilter casts both objects and passes them to the subclass method.
 * IOException, ServletException and runtime exceptions pass through unchanged; any other exception
 * is wrapped in ServletException.
 */
package com.galtanor.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP 过滤器的基类：子类实现 doInit、doDestroy 和 HTTP 的 doFilter。
 */
public abstract class Filter implements javax.servlet.Filter {

	protected FilterConfig filterConfig;

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		try {
			doInit();
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	public void destroy() {
		doDestroy();
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		try {
			// A non-HTTP request or response fails the cast with ClassCastException, which leaves
			// as a runtime exception.
			doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
		} catch (IOException e) {
			throw e;
		} catch (ServletException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	protected abstract void doInit() throws Exception;

	protected abstract void doDestroy();

	protected abstract void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws Exception;

	/**
	 * 请求是被 include 进来的（含跨上下文），这时不应改写响应
	 */
	protected boolean isIncluded(HttpServletRequest request) {
		// Servlet containers set this attribute on included requests.
		return request.getAttribute("javax.servlet.include.request_uri") != null;
	}

	/**
	 * 客户端的 Accept-Encoding 含有该编码
	 */
	protected boolean acceptsEncoding(HttpServletRequest request, String name) {
		String ae = request.getHeader("Accept-Encoding");
		// A case-sensitive substring test, so "gzip" also matches "x-gzip".
		return ae != null && ae.indexOf(name) != -1;
	}
}
