package bof.framework;

/**
 * 需要取得框架本身的模块。
 */
public interface IFrameworkAware {

	/**
	 * The framework passes itself in, so the module can reach other modules.
	 */
	void setFramework(IFramework framework);
}
