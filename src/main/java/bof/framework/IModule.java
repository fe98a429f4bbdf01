package bof.framework;

/**
 * 框架模块：由框架按配置文件创建、注入其它模块后依次激活。
 */
public interface IModule {

	/**
	 * Called after other modules are injected; the framework activates modules one after another.
	 */
	void activate();
}
