/*
 * Filter that buffers the whole response in memory and tags it with an ETag built from its length
 * and a hash of its bytes. When the client's If-None-Match header equals that tag it answers with
 * 304; otherwise it writes the buffered body itself, with content length and ETag headers.
 */
package com.galtanor.filter;

import java.io.ByteArrayOutputStream;

import javax.servlet.FilterChain;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ETagFilter extends Filter {
	
    protected void doInit() throws Exception {
	};

	protected void doDestroy() {

	}

	public void doFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) throws Exception {
		if (!isIncluded(request)) { // do not filter for cross context and
									// forwards

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			GenericResponseWrapper wrapper = new GenericResponseWrapper(
					response, byteArrayOutputStream);

			chain.doFilter(request, wrapper);

			byte[] bytes = byteArrayOutputStream.toByteArray();

            // An empty body produces no output here; nothing is written to the real response.
            if(bytes == null){
            	return;
            }
            
			if (bytes.length == 0) {
				return;
			}

			String contentType = wrapper.getContentType();
			// Example: body bytes {1, 2} give hash 31*1+2 = 33, so the tag is 2-33 in double
			// quotes; the comparison with If-None-Match is exact, quotes included.
			String eTag = getETag(request, bytes);
			String requestETag = request.getHeader("If-None-Match");
			
			if (requestETag != null && requestETag.equals(eTag)) {

				response.sendError(HttpServletResponse.SC_NOT_MODIFIED);

			} else {

				if (contentType != null) {
					response.setContentType(contentType);
				}
				
				response.setContentLength(bytes.length);
				response.setHeader("ETag", eTag);

				ServletOutputStream servletoutputstream = response
						.getOutputStream();
				servletoutputstream.write(bytes);
			}
		} else {

			chain.doFilter(request, response);
		}
	}

	private String getETag(HttpServletRequest request, byte[] value) {
		return "\"" + value.length + "-" + getByteArrayHashCode(value) + "\"";
	}

	/**
	 * Same formula as String.hashCode but over signed bytes, so a byte 0xFF adds -1, and int
	 * overflow wraps silently.
	 */
	private int getByteArrayHashCode(byte[] value) {

		int h = 0;
		int off = 0; 
		int len = value.length;

		for (int i = 0; i < len; i++) {
			h = 31 * h + value[off++];
		}

		return h;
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
	
    private static final Log LOG = LogFactory.getLog(ETagFilter.class.getName());

}
