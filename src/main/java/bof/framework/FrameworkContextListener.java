/*
 * Ties the framework's lifetime to the web application. Startup starts the framework before
 * logging, and shutdown logs before stopping, so both log writes run while the framework and its
 * "DAOModule" are available. After each request, every registered IDAOModule rolls back whatever
 * that request left uncommitted.
 */
package bof.framework;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import bof.repository.IDAOModule;

import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.OperationType;

/**
 * 随 Web 应用启动、停止框架，并记下服务器启动、停止的操作日志；每个请求结束时结束其线程的知识库会话。
 */
public class FrameworkContextListener implements ServletContextListener, ServletRequestListener {

	public void contextInitialized(ServletContextEvent event) {
		Framework.start();
		log(OperationType.STARTUP);
	}

	public void contextDestroyed(ServletContextEvent event) {
		log(OperationType.STOP);
		Framework.stop();
	}

	/**
	 * Writes an operation log entry with empty detail and then commits it at once through the
	 * module named "DAOModule", so the entry does not wait on any request transaction.
	 */
	private static void log(OperationType type) {
		OperationLog.getInstance().addOperationLog(type, "");
		((IDAOModule) Framework.getInstance().getModule("DAOModule")).doCommit();
	}

	public void requestInitialized(ServletRequestEvent event) {
	}

	/**
	 * 不论哪个 servlet 处理了请求，本线程的知识库会话都在这里结束：没有提交的回滚。
	 */
	public void requestDestroyed(ServletRequestEvent event) {
		for (Object module : Framework.getInstance().getModules()) {
			if (module instanceof IDAOModule) {
				((IDAOModule) module).doRollback();
			}
		}
	}
}
