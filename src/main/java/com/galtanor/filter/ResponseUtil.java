/*
 * Static facade that forwards each call to the ehcache web class of the same name. That class is
 * written fully qualified because the simple names clash, and the private constructor prevents
 * instances.
 */
package com.galtanor.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 压缩响应用到的判断，交给 ehcache 的 ResponseUtil。
 */
public final class ResponseUtil {

	private ResponseUtil() {
	}

	/**
	 * 加上 Content-Encoding: gzip 头
	 */
	public static void addGzipHeader(HttpServletResponse response) {
		// The header is set directly on the given response and has no effect once the response is
		// committed.
		net.sf.ehcache.constructs.web.ResponseUtil.addGzipHeader(response);
	}

	/**
	 * 压缩后的内容只是空内容的 gzip 头时为真
	 */
	public static boolean shouldGzippedBodyBeZero(byte[] compressedBytes, HttpServletRequest request) {
		return net.sf.ehcache.constructs.web.ResponseUtil.shouldGzippedBodyBeZero(compressedBytes, request);
	}

	/**
	 * 状态码不允许有响应体（204、304）时为真
	 */
	public static boolean shouldBodyBeZero(HttpServletRequest request, int status) {
		return net.sf.ehcache.constructs.web.ResponseUtil.shouldBodyBeZero(request, status);
	}
}
