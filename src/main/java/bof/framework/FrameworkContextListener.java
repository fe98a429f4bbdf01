package bof.framework;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import bof.repository.IDAOModule;

/**
 * 随 Web 应用启动、停止框架；每个请求结束时结束其线程的知识库会话。
 */
public class FrameworkContextListener implements ServletContextListener, ServletRequestListener {

	public void contextInitialized(ServletContextEvent event) {
		Framework.start();
	}

	public void contextDestroyed(ServletContextEvent event) {
		Framework.stop();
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
