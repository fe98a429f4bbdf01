/*
 * Keeps per-thread request state in a ThreadLocal Context that is created lazily with no request.
 * doStartRequest replaces the Context for a new request, and doEndRequest removes it.
 * Session-scoped values go to the HttpSession when one is available and otherwise to the Context's
 * own fields. Callers therefore use the same methods with real requests and with sessionless ones.
 */
package bof.state;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import bof.framework.IModule;
import bof.framework.IRequestListener;
import bof.user.IUser;

/**
 * 状态模块：每个线程当前的请求、会话、用户与系统标识。
 * 会话属性与当前用户存放在 HttpSession 中；没有会话时（如 FakeHttpRequest）存放在当前线程中。
 */
public class StateModule implements IModule, IStateModule, IRequestListener {

	/** 当前用户在会话中的属性名 */
	public static final String CURRENT_USER = "bof.state.currentUser";

	/**
	 * initialValue means context.get() never returns null, even on a thread where no request was
	 * started.
	 */
	private final ThreadLocal<Context> context = new ThreadLocal<Context>() {
		@Override
		protected Context initialValue() {
			return new Context(null);
		}
	};

	/**
	 * 一个线程的状态。
	 */
	private static class Context {

		final HttpServletRequest request;

		HttpSession session;

		String systemId;

		IUser user;

		/**
		 * Holds session attributes only while no HttpSession is available; they are lost when the
		 * context is replaced or removed.
		 */
		final Map<String, Object> sessionAttributes = new HashMap<String, Object>();

		Context(HttpServletRequest request) {
			this.request = request;
		}
	}

	public void activate() {
	}

	/**
	 * 开始请求；同一请求再次调用时只重新取其会话，其它状态不变。
	 */
	public void doStartRequest(HttpServletRequest request) {
		// Compares by identity, so a different request, including null, gets a fresh Context. The
		// same request only clears the cached session, so the next getSession fetches it again.
		if (context.get().request != request) {
			context.set(new Context(request));
		} else {
			context.get().session = null;
		}
	}

	public void doEndRequest() {
		// Removing the value keeps a reused thread's next request from seeing this request's user
		// or attributes.
		context.remove();
	}

	public HttpServletRequest getRequest() {
		return context.get().request;
	}

	public void setRequest(HttpServletRequest request) {
		doStartRequest(request);
	}

	/**
	 * 当前会话：设置过的会话，否则为当前请求的会话（需要时创建）；FakeHttpRequest 没有会话。
	 */
	public HttpSession getSession() {
		Context ctx = context.get();
		if (ctx.session == null && ctx.request != null) {
			// getSession() with no argument creates a session when none exists, and the result is
			// cached in the context.
			ctx.session = ctx.request.getSession();
		}
		return ctx.session;
	}

	public void setSession(HttpSession session) {
		context.get().session = session;
	}

	public IUser getCurrentUser() {
		HttpSession session = getSession();
		// Reads from the same place setCurrentUser writes to; both choose by whether getSession
		// returns a session.
		return session == null ? context.get().user : (IUser) session.getAttribute(CURRENT_USER);
	}

	public void setCurrentUser(IUser user) {
		HttpSession session = getSession();
		if (session == null) {
			context.get().user = user;
		} else {
			session.setAttribute(CURRENT_USER, user);
		}
	}

	public void setSystemId(String systemId) {
		context.get().systemId = systemId;
	}

	public Object getSessionAttribute(String name) {
		HttpSession session = getSession();
		return session == null ? context.get().sessionAttributes.get(name) : session.getAttribute(name);
	}

	public void setSessionAttribute(String name, Object value) {
		HttpSession session = getSession();
		if (session == null) {
			context.get().sessionAttributes.put(name, value);
		} else {
			session.setAttribute(name, value);
		}
	}

	public void removeSessionAttribute(String name) {
		HttpSession session = getSession();
		if (session == null) {
			context.get().sessionAttributes.remove(name);
		} else {
			session.removeAttribute(name);
		}
	}

	/**
	 * 当前请求的属性；没有请求时为 null。
	 */
	public Object getRequestAttribute(String name) {
		HttpServletRequest request = context.get().request;
		// With no request, the value is null; setRequestAttribute drops the value in the same
		// case.
		return request == null ? null : request.getAttribute(name);
	}

	/**
	 * 设置当前请求的属性；没有请求时不保存。
	 */
	public void setRequestAttribute(String name, Object value) {
		HttpServletRequest request = context.get().request;
		if (request != null) {
			request.setAttribute(name, value);
		}
	}
}
