package bof.framework;

/**
 * 在所有模块激活之后得到通知的模块。
 */
public interface IFrameworkListener {

	/**
	 * Runs only after every module's activate(), so all modules are ready to use.
	 */
	void afterStartup();
}
