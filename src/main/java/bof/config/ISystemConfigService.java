/*
 * Contract for reading and writing system configuration entries by key; each entry has a short
 * value and a long value.
 */
package bof.config;

import java.util.List;

/**
 * 系统配置服务（表 t_systemconfig）。
 */
public interface ISystemConfigService {

	/**
	 * 配置项，没有时返回 null。
	 */
	ISystemConfig getSystemConfig(String key);

	String getValue(String key);

	String getLongValue(String key);

	List<ISystemConfig> getSystemConfigs();

	void updateSystemConfigs(List<ISystemConfig> configs);

	/**
	 * In the implementation shown, updating a missing key creates that entry instead of failing.
	 */
	void updateSystemConfig(String key, String value, String longValue);

	void createSystemConfig(String key, String value, String longValue);
}
