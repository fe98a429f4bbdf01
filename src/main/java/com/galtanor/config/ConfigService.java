/*
 * Resolves configuration values for the signed-in user, letting a stored per-user setting override
 * the system-wide one, and manages edits to both levels. System configs are read and written
 * through the framework's system config service, and each update is recorded in the operation log.
 * User configs go through the user config DAO and are reconciled against the rows already stored.
 * The class also empties the catalog tree cache and every Ehcache cache, and edits the per-type
 * parameter configuration.
 */
package com.galtanor.config;

import bof.BOFException;
import bof.config.ISystemConfig;
import bof.oltp.GaltaNorModule;
import bof.util.CommonErrorCode;

import com.galtanor.repository.DatatypeRefParamConfig;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.UserConfig;
import com.galtanor.repository.UserConfigKey;
import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.OperationType;
import com.galtanor.util.SysParams;

import java.util.Iterator;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

public class ConfigService {
	private static ConfigService cs=new ConfigService();
	
	public static ConfigService getInstance() {
		return cs;
	}
	
	public String getConfigValue(SysParams key){
		// Without a signed-in user there is no id to build the per-user key, so the call fails
		// with SESSION_INVALID.
		if(GaltaNorModule.getInstance().getStateModule().getCurrentUser()==null){
			throw new BOFException(CommonErrorCode.SESSION_INVALID);
		}
		UserConfig userConfig=(UserConfig) GaltaNorDAOFactory.getUserConfigDAO()
			.load(new UserConfigKey(GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId(),key));
		if(userConfig!=null){
			return userConfig.getValue();
		}
		// When no per-user row exists for this key, the system value is looked up by the key's
		// enum name.
		String value=GaltaNorModule.getInstance().getSystemConfigService().getValue(key.name());
		return value;
	}
	
	public String getConfigLongValue(SysParams key){
		// Uses the same lookup order as getConfigValue but for the long value, and reads the
		// current user's id without a session check first.
		UserConfig userConfig=(UserConfig) GaltaNorDAOFactory.getUserConfigDAO()
			.load(new UserConfigKey(GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId(),key));
		if(userConfig!=null){
			return userConfig.getLongValue();
		}
		String longValue=GaltaNorModule.getInstance().getSystemConfigService().getLongValue(key.name());
		return longValue;
	}

	public List<ISystemConfig> getSystemConfigItems() {
		return GaltaNorModule.getInstance().getSystemConfigService().getSystemConfigs();
	}

	public void updateSystemConfigs(List<ISystemConfig> lsc) {
		GaltaNorModule.getInstance().getSystemConfigService().updateSystemConfigs(lsc);

		String logDetail = "";
		for (ISystemConfig config : lsc) {
			// Each entry adds key=value,longValue; so two entries give, for example, a=1,x;b=2,y;.
			logDetail += config.getKey() + "=" + config.getValue() + "," + config.getLongValue() + ";";
		}
		// The detail is cut to its first 254 characters when it is longer than 255, so a
		// 300-character detail is stored as 254 characters.
		if (logDetail.length() > 255) {
			logDetail = logDetail.substring(0, 254);
		}
		OperationLog.getInstance().addOperationLog(OperationType.SYSTEM_CONFIG, logDetail);
	}

	public List<UserConfig> getUserConfigItems(String userId) {
		List<UserConfig> luc = GaltaNorDAOFactory.getUserConfigDAO().getByUser(userId);
		Iterator it = luc.iterator();
		while (it.hasNext()) {
			UserConfig sc = (UserConfig) it.next();
			// PORTAL_COMMON_LAYOUT entries are dropped through the iterator, which removes them
			// from the very list the DAO returned.
			if (sc.getKey().name().equals("PORTAL_COMMON_LAYOUT")) {
				it.remove();
			}
		}
		return luc;
	}

	public void updateUserConfigs(List<UserConfig> newConfigs) {
		List<UserConfig> dbConfigs = GaltaNorDAOFactory.getUserConfigDAO().getByUser(GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId());
		for (UserConfig newConfig : newConfigs) {
			// The incoming entry is stamped with the current user's id before it is looked up
			// among the stored rows and before it is saved.
			newConfig.setUserId(GaltaNorModule.getInstance().getStateModule().getCurrentUser().getId());
			int index = dbConfigs.indexOf(newConfig);
			if (index >= 0) {
				// A matched stored row is taken out of dbConfigs and updated in place, so after
				// the loop dbConfigs holds exactly the stored rows that had no incoming entry.
				UserConfig dbConfig = dbConfigs.remove(index);
				dbConfig.setLongValue(newConfig.getLongValue());
				dbConfig.setValue(newConfig.getValue());
				GaltaNorDAOFactory.getUserConfigDAO().update(dbConfig);
			} else {
				GaltaNorDAOFactory.getUserConfigDAO().save(newConfig);
			}
		}
		for (UserConfig config : dbConfigs) {
			// Stored rows missing from the new list are deleted, except the two portal layout
			// keys, which survive every update.
			if (!config.getKey().name().equals("PORTAL_LAYOUT") && !config.getKey().name().equals("PORTAL_COMMON_LAYOUT")) {
				GaltaNorDAOFactory.getUserConfigDAO().delete(config);
			}
		}
	}

	public void clearCache() {
		GaltaNorModule.getInstance().getCatalogTreeModule().clearCache();
		// After the catalog tree's own cache, every cache of every live Ehcache manager is
		// emptied.
		for (CacheManager manager : CacheManager.ALL_CACHE_MANAGERS) {
			for (String name : manager.getCacheNames()) {
				Cache cache = manager.getCache(name);
				cache.removeAll();
			}
		}
	}
	
	/**
	 * 更新类型参数配置。
	 * @param ldc 类型参数配置。
	 */
	public void updateDatatypeRefParamConfigs(List<DatatypeRefParamConfig> ldc) {
		for (DatatypeRefParamConfig tempdrpc : ldc) {
			DatatypeRefParamConfig cur = GaltaNorDAOFactory.getDatatypeRefParamConfigDAO().getOne(tempdrpc.getType());
			// Types that have no stored row are skipped, not created.
			if (cur != null) {
				cur.setOperation(tempdrpc.getOperation());
				cur.setParamid(tempdrpc.getParamid());
				GaltaNorDAOFactory.getDatatypeRefParamConfigDAO().update(cur);
			}
		}
	}

	/**
	 * 根据ID获取类型参数配置项。
	 * 
	 * @param type
	 *            类型参数配置。
	 * 
	 * @return 一项参数配置。
	 */
	public DatatypeRefParamConfig getDatatypeRefParamConfigItem(String type) {
		return GaltaNorDAOFactory.getDatatypeRefParamConfigDAO().getOne(type);
	}

	/**
	 * 获取默认显示的对话框标题。
	 * @return 对话框标题。
	 */
	public String getDefaultDialogTitle(){
		return GaltaNorModule.getInstance().getConfiguration().getDefaultDialogTitle();
	}
}
