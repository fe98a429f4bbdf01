package bof.config;

/**
 * 一项系统配置。
 */
public interface ISystemConfig {

	/**
	 * Identifier of the entry; SystemConfigDAO loads entries by a String key.
	 */
	String getKey();

	String getValue();

	String getLongValue();
}
