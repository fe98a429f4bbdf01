package bof.framework;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import bof.repository.IDAOModule;

import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.OperationType;

/**
 * 随 Web 应用启动、停止框架，并记下服务器启动、停止的操作日志。
 */
public class FrameworkContextListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		Framework.start();
		log(OperationType.STARTUP);
	}

	public void contextDestroyed(ServletContextEvent event) {
		log(OperationType.STOP);
		Framework.stop();
	}

	private static void log(OperationType type) {
		OperationLog.getInstance().addOperationLog(type, "");
		((IDAOModule) Framework.getInstance().getModule("DAOModule")).doCommit();
	}
}
