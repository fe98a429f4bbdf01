/*
 * Servlet filter that stops service calls from users who are not logged in. The target className
 * and methodName come from request parameters, or, when both are absent and the request is not
 * multipart, from a form-encoded body parsed into request attributes. needToCheck exempts login
 * and a few cleanup calls. For the rest, request state is started and the user manager is asked
 * about login, and any failure is answered with a GBK JSON error instead of passing the request
 * on.
 */
package com.galtanor.filter;

import bof.BOFException;
import bof.net.sf.json.JSONObject;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;

import com.galtanor.GaltaNorErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

public class CheckIsLoggedFilter implements javax.servlet.Filter {

	private static final Logger log = Logger
			.getLogger(CheckIsLoggedFilter.class);

	
	public void destroy() {

	}

	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {

		HttpServletRequest httpRequest = (HttpServletRequest)servletRequest;
		HttpServletResponse httpResponse = (HttpServletResponse)servletResponse;

		// This must run before the first getParameter call, or parameters are decoded with the
		// container default.
		servletRequest.setCharacterEncoding("UTF-8");
		String className = httpRequest.getParameter("className");
		String methodName = httpRequest.getParameter("methodName");
		String contentType = httpRequest.getContentType();
		if (className == null && methodName == null
				&& (contentType == null || !contentType.startsWith("multipart/form-data;"))) { //如果是上传文件这种混合类型, 就不再处理请求流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int readed;
			InputStream is = httpRequest.getInputStream();
			while ((readed = is.read(buff)) >= 0) {
				baos.write(buff, 0, readed);
			}
			String requestStr = baos.toString("UTF-8");
			// Each pair splits at its first '=' and only the value is URL-decoded; e.g.
			// className=UserService&methodName=login yields two attributes, and a=b=c yields key a
			// with value b=c.
			String[] requestParams = requestStr.split("\\&");
			
			for(String param : requestParams){
				int index = param.indexOf('=');
				// skip parts that are not key=value pairs
				if (index < 0) {
					continue;
				}
				String key = param.substring(0,index);
				String value = param.substring(index+1);
				value = URLDecoder.decode(value, "UTF-8");
				httpRequest.setAttribute(key, value);
			}			
			
			
			// The body stream has been read to its end, so the names are taken back from the
			// attributes; either may still be null if the body lacked it.
			className = (String)httpRequest.getAttribute("className");
			methodName = (String)httpRequest.getAttribute("methodName");
			log.info("Get parameter 'className' return null. Parse request.getInputStream() result:"+className+"."+methodName);
		}

		if (needToCheck(className, methodName)) {
			JSONObject json = new JSONObject();

			try {
				GaltaNorModule.getInstance().getStateModule()
						.doStartRequest(httpRequest);
				boolean isLogged = GaltaNorModule.getInstance()
						.getUserManagerModule().isLogged();
				// removeSessionInfo, matched ignoring case, passes even without a login.
				if (!isLogged&&!"removeSessionInfo".equalsIgnoreCase(methodName)) {
					throw new BOFException(
							GaltaNorErrorCode.CLIENT_USER_NOT_LOGIN);
				}
			} catch (BOFException ce) {
				// Any BOFException, from the two module calls or the one thrown above, ends the
				// request here: the error goes out as JSON and the filter chain is never called.
				LOG.error(className + "." + methodName + " error.", ce);
				json
						.put("retCode", ce.getErrorCode().name());
				json.put("result", ce.getMsg());
				json.put("detail", ce.getDetail());
				json.put("stackTrace", ce.getStackTraceInfo());
				httpResponse.setContentType("text/html; charset=GBK");
				httpResponse.getOutputStream().write(
						json.toString().getBytes("GBK"));
				return;		
			}
		}

		filterChain.doFilter(httpRequest, httpResponse);
	}

	/**
	 * False means no login check: className is null, empty or BIConfigService, or the method is
	 * one of those listed for its class. Any other pair is checked, e.g. UserService.logout is
	 * skipped but UserService.save is checked.
	 */
	private boolean needToCheck(String className, String methodName) {
		if (StringUtil.isNullOrEmpty(className)
				|| className.equals("BIConfigService")) {
			return false;
		}
		if (className.equals("UserService")
				&& StringUtil.isInArray(methodName, new String[] { "login",
						"loginFor", "loginFromDB", "logout", "isLogged","checkVersion" })) {
			return false;
		}
		if (className.equals("CompositeService")
				&& StringUtil.isInArray(methodName,
						new String[] { "compositeLogin" })) {
			return false;
		}
		if (className.equals("BusinessViewService")
				&& StringUtil.isInArray(methodName,
						new String[] { "closeBusinessView" })) {
			return false;
		}
		if (className.equals("DataSourceService")
				&& StringUtil.isInArray(methodName,
						new String[] { "clearClientData" })) {
			return false;
		}
		return true;
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		return;
	}

	private static final Log LOG = LogFactory.getLog(GZIPFilter.class.getName());
}
