/*
 * Filter that sets a content type with a configurable charset for requests whose URL ends in .js,
 * .html, .template or .css, then always passes the request on. The charset is GBK unless the
 * encoding init parameter is given.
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

public class EncodingFilter implements javax.servlet.Filter {

	
    private FilterConfig config = null;
    private String targetEncoding = "GBK";
	
	public void init(FilterConfig config) throws ServletException {
		this.config = config;
		String encoding = config.getInitParameter("encoding");
		// A missing parameter keeps GBK; any non-null value, even empty, replaces it.
		if (encoding != null) {
			targetEncoding = encoding;
		}
	}
	
	public void destroy() {
		config = null;
		targetEncoding = null;
	}

	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;

		// getRequestURL excludes the query string, so /app/a.js?v=1 still matches .js; other
		// suffixes leave the content type untouched.
		String url = request.getRequestURL().toString().trim();
		
		if(url.endsWith(".js")){
			response.setContentType("text/javascript; charset=" + targetEncoding);
		}else if(url.endsWith(".html")){
			response.setContentType("text/html; charset=" + targetEncoding);
		}else if(url.endsWith(".template")){
			response.setContentType("text/plain; charset=" + targetEncoding);
		}else if(url.endsWith(".css")){
			response.setContentType("text/css; charset=" + targetEncoding);
		}
		chain.doFilter(servletRequest, servletResponse);

	}

}
