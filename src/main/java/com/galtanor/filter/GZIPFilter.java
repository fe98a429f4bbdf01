/*
 * Filter that gzips response bodies in memory for requests that are not excluded by URI suffix or
 * included, that accept gzip and that carry an MSIE 7.0 or 8.0 user agent. Downstream output goes
 * through a wrapper into a GZIPOutputStream over a byte buffer, and the finished bytes are written
 * with their length unless ResponseUtil says the body should be empty.
 */
package com.galtanor.filter;

import bof.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GZIPFilter extends Filter {

	private String[] excludes= new String[]{"index.jsp;"};
	protected void doInit() throws Exception {
		// IgnoredURISuffix lists suffixes separated by semicolons, e.g. a.jsp;b.do gives a.jsp and
		// b.do; a null or empty value keeps the default list.
		String strExclude= filterConfig.getInitParameter("IgnoredURISuffix");
		if(!StringUtil.isNullOrEmpty(strExclude)) {
			excludes= strExclude.split(";");
		}		
	}

	protected void doDestroy() {

	}

	/**
	 * 根据HTTP协议内容协商（Accept-Encoding）自动判断是否支持gzip && 已指定编码格式
	 * 
	 */
	public void doFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) throws Exception {

		if ((!isExcluded(request)) && (!isIncluded(request))
				&& acceptsEncoding(request , "gzip") && isIECompatible(request)) {

			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        	
			// Add gzip header to the client
			ResponseUtil.addGzipHeader(response);
			
			GZIPOutputStream gzout = new GZIPOutputStream(compressed);

			GenericResponseWrapper wrapper = new GenericResponseWrapper(
					response, gzout);

			// Pass the request AND response objects to the servlet
			// or next
			// filter
			chain.doFilter(request, wrapper);

			// Flushing the wrapper and then closing the gzip stream writes out the gzip trailer;
			// reading the buffer before that would give a truncated stream.
			wrapper.flush();
			gzout.close();
			
			int statusCode= wrapper.getStatus();

			byte[] compressedBytes = compressed.toByteArray();
			
			boolean shouldGzippedBodyBeZero = ResponseUtil.shouldGzippedBodyBeZero(compressedBytes, request);
    
			boolean shouldBodyBeZero = ResponseUtil.shouldBodyBeZero(request,
					wrapper.getStatus());

			if (shouldGzippedBodyBeZero || shouldBodyBeZero) {
				
				compressedBytes = new byte[0];
			}
			
			response.setContentLength(compressedBytes.length);
			// A 404 gets its content length set but no body written.
			if(statusCode!=404) {
				response.getOutputStream().write(compressedBytes);
			}
		} else {

			// Pass the request AND response objects to the servlet or next
			// filter
			chain.doFilter(request, response);
		}
	}

	private boolean isExcluded(HttpServletRequest request){
		for(int i= 0; i< excludes.length; i++) {
			if(request.getRequestURI().endsWith(excludes[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isIECompatible(HttpServletRequest request){
		String agent = request.getHeader("User-Agent");
		// indexOf must be greater than 0, so a header that starts with MSIE 7.0 does not count.
		if(agent != null && (agent.indexOf("MSIE 7.0")>0 || agent.indexOf("MSIE 8.0")>0)){
			return true;
		}
		return false;

	}
	
	protected boolean acceptsGzipEncoding(HttpServletRequest request) {

		String ae = request.getHeader("Accept-Encoding");

		if (ae != null && ae.indexOf("gzip") != -1) {

			return true;
		}
		return false;
	}
	
	private boolean isAjaxRequest(HttpServletRequest request){
		String ajax = request.getHeader("Ajax");
		if (ajax!=null && ajax.equalsIgnoreCase("true")) {
			return true;
		}
		return false;	
	}
	
    private static final Log LOG = LogFactory.getLog(GZIPFilter.class.getName());
}
