package bof.framework;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 随 Web 应用启动、停止框架。
 */
public class FrameworkContextListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		Framework.start();
	}

	public void contextDestroyed(ServletContextEvent event) {
		Framework.stop();
	}
}
