/*
 * Framework contract: its configuration and its modules, looked up by name.
 */
package bof.framework;

/**
 * 框架：持有配置与按名称注册的模块。
 */
public interface IFramework {

	IFrameworkConfiguration getFrameworkConfiguraion();

	/**
	 * 按配置文件中的名称取模块，没有时返回 null。
	 */
	Object getModule(String name);
}
