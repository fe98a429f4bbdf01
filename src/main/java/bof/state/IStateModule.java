/*
 * Declares per-thread access to the current HTTP request, its session, the signed-in user, and
 * session and request attributes. Setters and getters of the same value are paired, so what is set
 * through one is read back through the other.
 */
package bof.state;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import bof.user.IUser;

/**
 * 状态模块：当前线程的请求、会话与当前用户。
 */
public interface IStateModule {

	void doStartRequest(HttpServletRequest request);

	HttpServletRequest getRequest();

	void setRequest(HttpServletRequest request);

	HttpSession getSession();

	void setSession(HttpSession session);

	IUser getCurrentUser();

	void setCurrentUser(IUser user);

	void setSystemId(String systemId);

	Object getSessionAttribute(String name);

	void setSessionAttribute(String name, Object value);

	void removeSessionAttribute(String name);

	Object getRequestAttribute(String name);

	void setRequestAttribute(String name, Object value);
}
