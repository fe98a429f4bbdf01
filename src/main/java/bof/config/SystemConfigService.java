/*
 * Implements the configuration service as a framework module over SystemConfigDAO. setDaoModule
 * must be called before activate, which registers the entity and creates the DAO; every other
 * method needs activate to have run. Updates are load-then-modify upserts in the DAO module's
 * current session, and committing is left to the caller.
 */
package bof.config;

import java.util.ArrayList;
import java.util.List;

import bof.framework.IModule;
import bof.repository.IDAOModule;

/**
 * 系统配置服务：表 t_systemconfig 上的读写，使用数据访问模块当前线程的会话。
 */
public class SystemConfigService implements ISystemConfigService, IModule {

	private IDAOModule daoModule;

	private SystemConfigDAO dao;

	public void setDaoModule(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}

	/**
	 * The entity class is registered before the DAO is built, so the DAO module knows the
	 * SystemConfig mapping.
	 */
	public void activate() {
		daoModule.addPOJOClass(SystemConfig.class);
		dao = new SystemConfigDAO(daoModule);
	}

	public ISystemConfig getSystemConfig(String key) {
		return dao.load(key);
	}

	/**
	 * Returns null both for a missing key and for an entry whose value is null.
	 */
	public String getValue(String key) {
		ISystemConfig config = getSystemConfig(key);
		return config == null ? null : config.getValue();
	}

	public String getLongValue(String key) {
		ISystemConfig config = getSystemConfig(key);
		return config == null ? null : config.getLongValue();
	}

	public List<ISystemConfig> getSystemConfigs() {
		// Copies into a new list typed by the interface, so callers can change it without touching
		// the DAO's result.
		return new ArrayList<ISystemConfig>(dao.findAll());
	}

	/**
	 * 按键更新各项配置，没有的配置项新建。
	 */
	public void updateSystemConfigs(List<ISystemConfig> configs) {
		// Each entry is handled on its own, so a key that appears twice ends up with the later
		// values.
		for (ISystemConfig config : configs) {
			updateSystemConfig(config.getKey(), config.getValue(), config.getLongValue());
		}
	}

	/**
	 * 更新一项配置，没有该项时新建。
	 */
	public void updateSystemConfig(String key, String value, String longValue) {
		// Load-then-save is not atomic, so two concurrent creates of the same key can both reach
		// save.
		SystemConfig config = dao.load(key);
		if (config == null) {
			createSystemConfig(key, value, longValue);
		} else {
			config.setValue(value);
			config.setLongValue(longValue);
			dao.update(config);
		}
	}

	public void createSystemConfig(String key, String value, String longValue) {
		dao.save(new SystemConfig(key, value, longValue));
	}
}
