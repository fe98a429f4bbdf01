package bof.framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import bof.BOFException;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.repository.IDAOModule;

/**
 * 远程调用：按 className（模块名）、methodName 与 params（JSON 数组）调用模块的公共方法，
 * 回答 JSON {retCode, result[, detail, stackTrace]}，成功时 retCode 为 "0"。
 */
public class RMIServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(RMIServlet.class);

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		String className = request.getParameter("className");
		String methodName = request.getParameter("methodName");
		String params = request.getParameter("params");
		if (className == null && methodName == null) {
			// CheckIsLoggedFilter 已读过请求体时，参数在请求属性中
			className = (String) request.getAttribute("className");
			methodName = (String) request.getAttribute("methodName");
			params = (String) request.getAttribute("params");
			if (className == null && methodName == null) {
				Map<String, String> body = readBody(request);
				className = body.get("className");
				methodName = body.get("methodName");
				params = body.get("params");
			}
		}

		List<Object> modules = Framework.getInstance().getModules();
		List<IRequestListener> listeners = new ArrayList<IRequestListener>();
		for (Object module : modules) {
			if (module instanceof IRequestListener) {
				listeners.add((IRequestListener) module);
			}
		}
		for (IRequestListener listener : listeners) {
			listener.doStartRequest(request);
		}
		JSONObject answer = new JSONObject();
		try {
			Object result = invoke(className, methodName, params);
			answer.put("retCode", "0");
			answer.put("result", JSONConverter.toJSON(result));
			for (Object module : modules) {
				if (module instanceof IDAOModule) {
					((IDAOModule) module).doCommit();
				}
			}
		} catch (Throwable e) {
			log.error(className + "." + methodName + " error.", e);
			rollback(modules);
			answer = errorAnswer(e);
		} finally {
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).doEndRequest();
			}
		}
		response.setContentType("application/json; charset=UTF-8");
		response.getOutputStream().write(answer.toString().getBytes("UTF-8"));
	}

	private static void rollback(List<Object> modules) {
		for (Object module : modules) {
			if (module instanceof IDAOModule) {
				try {
					((IDAOModule) module).doRollback();
				} catch (RuntimeException e) {
					log.error("Rollback failed.", e);
				}
			}
		}
	}

	/**
	 * 找到模块与方法，转换参数后调用。
	 */
	static Object invoke(String className, String methodName, String params) throws Throwable {
		Object module = className == null ? null : Framework.getInstance().getModule(className);
		if (module == null) {
			throw new BOFException(FrameworkErrorCode.MODULE_NOT_FOUND).setDetail(className);
		}
		JSONArray args;
		try {
			args = params == null || params.length() == 0 ? new JSONArray() : JSONArray.fromString(params);
		} catch (RuntimeException e) {
			throw new BOFException(FrameworkErrorCode.INVALID_ARGUMENT, e).setDetail(params);
		}
		Method found = null;
		Object[] values = null;
		RuntimeException conversionError = null;
		for (Method method : module.getClass().getMethods()) {
			if (!method.getName().equals(methodName) || method.getParameterTypes().length != args.length()
					|| method.getDeclaringClass() == Object.class || isFrameworkMethod(method)) {
				continue;
			}
			found = method;
			try {
				Type[] types = method.getGenericParameterTypes();
				values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					values[i] = JSONConverter.fromJSON(args.get(i), types[i]);
				}
				conversionError = null;
				break;
			} catch (RuntimeException e) {
				conversionError = e;
			}
		}
		if (found == null) {
			throw new BOFException(FrameworkErrorCode.METHOD_NOT_FOUND)
					.setDetail(className + "." + methodName + " with " + args.length() + " argument(s)");
		}
		if (conversionError != null) {
			throw new BOFException(FrameworkErrorCode.INVALID_ARGUMENT, conversionError)
					.setDetail(className + "." + methodName + ": " + conversionError.getMessage());
		}
		try {
			return found.invoke(module, values);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * 只由框架调用、不能远程调用的方法：模块的生命周期（activate、setFramework、afterStartup、请求的开始与结束、
	 * 事务）与注入其他模块的设置方法。
	 */
	private static boolean isFrameworkMethod(Method method) {
		for (Class<?> type : new Class<?>[] { IModule.class, IFrameworkAware.class, IFrameworkListener.class,
				IRequestListener.class, IDAOModule.class }) {
			if (type.isAssignableFrom(method.getDeclaringClass())) {
				try {
					type.getMethod(method.getName(), method.getParameterTypes());
					return true;
				} catch (NoSuchMethodException e) {
					// 不是该接口的方法
				}
			}
		}
		Class<?>[] types = method.getParameterTypes();
		if (method.getName().startsWith("set") && types.length == 1) {
			for (Object module : Framework.getInstance().getModules()) {
				if (types[0].isInstance(module)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 与 CheckIsLoggedFilter 相同的错误回答；不是 BOFException 的错误码为 UNKNOWN_ERROR。
	 */
	static JSONObject errorAnswer(Throwable e) {
		BOFException error = e instanceof BOFException ? (BOFException) e
				: new BOFException(FrameworkErrorCode.UNKNOWN_ERROR, e).setDetail(e.toString());
		JSONObject json = new JSONObject();
		json.put("retCode", error.getErrorCode().name());
		json.put("result", error.getMsg());
		json.put("detail", error.getDetail());
		json.put("stackTrace", error.getStackTraceInfo());
		return json;
	}

	/**
	 * 读取 url 编码的请求体。
	 */
	private static Map<String, String> readBody(HttpServletRequest request) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		InputStream in = request.getInputStream();
		int read;
		while ((read = in.read(buff)) >= 0) {
			out.write(buff, 0, read);
		}
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : out.toString("UTF-8").split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				values.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
						URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
			}
		}
		return values;
	}
}
