/*
 * RMIServlet calls these modules around each remote call, ending them in reverse order.
 */
package bof.framework;

import javax.servlet.http.HttpServletRequest;

/**
 * 在每个请求开始与结束时得到通知的模块。
 */
public interface IRequestListener {

	void doStartRequest(HttpServletRequest request);

	void doEndRequest();
}
