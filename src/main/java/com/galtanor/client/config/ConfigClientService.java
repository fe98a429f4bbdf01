/*
 * Serves system settings, per-user settings, type-parameter settings and cache clearing through
 * one shared instance. Each method passes its arguments unchanged to ConfigService.getInstance()
 * and returns that call's result. The class holds no state of its own, and activate does nothing,
 * so no call has to come first.
 */
package com.galtanor.client.config;

import bof.config.ISystemConfig;
import bof.framework.IModule;

import com.galtanor.config.ConfigService;
import com.galtanor.repository.DatatypeRefParamConfig;
import com.galtanor.repository.UserConfig;
import com.galtanor.util.SysParams;

import java.util.List;

/**
 * 配置服务（远程名 ConfigClientService）：系统配置、用户配置和类型参数配置，由 ConfigService 完成。
 */
public class ConfigClientService implements IModule {

	/** 实例 */
	private static ConfigClientService instance = new ConfigClientService();

	/**
	 * 获得该类的唯一实例
	 */
	public static ConfigClientService getInstance() {
		// Returns the single instance, which is created when the class is initialised.
		return instance;
	}

	/**
	 * The constructor is protected, so code outside the package and its subclasses reaches the
	 * service only through getInstance.
	 */
	protected ConfigClientService() {
	}

	/**
	 * Has an empty body; the service needs no startup step.
	 */
	public void activate() {
	}

	/**
	 * 当前用户的配置值，用户没有设置时取系统配置
	 */
	public String getConfigValue(SysParams key) {
		return ConfigService.getInstance().getConfigValue(key);
	}

	public String getConfigLongValue(SysParams key) {
		return ConfigService.getInstance().getConfigLongValue(key);
	}

	public List<ISystemConfig> getSystemConfigItems() {
		return ConfigService.getInstance().getSystemConfigItems();
	}

	public void updateSystemConfigs(List<ISystemConfig> lsc) {
		ConfigService.getInstance().updateSystemConfigs(lsc);
	}

	public List<UserConfig> getUserConfigItems(String userId) {
		return ConfigService.getInstance().getUserConfigItems(userId);
	}

	public void updateUserConfigs(List<UserConfig> newConfigs) {
		ConfigService.getInstance().updateUserConfigs(newConfigs);
	}

	/**
	 * 清除目录树和所有 ehcache 缓存
	 */
	public void clearCache() {
		ConfigService.getInstance().clearCache();
	}

	public void updateDatatypeRefParamConfigs(List<DatatypeRefParamConfig> ldc) {
		ConfigService.getInstance().updateDatatypeRefParamConfigs(ldc);
	}

	public DatatypeRefParamConfig getDatatypeRefParamConfigItem(String type) {
		return ConfigService.getInstance().getDatatypeRefParamConfigItem(type);
	}

	public String getDefaultDialogTitle() {
		return ConfigService.getInstance().getDefaultDialogTitle();
	}
}
