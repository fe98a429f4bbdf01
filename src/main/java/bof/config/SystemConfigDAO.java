package bof.config;

import bof.repository.AbstractDAO;
import bof.repository.IDAOModule;

/**
 * 系统配置的数据访问。
 */
public class SystemConfigDAO extends AbstractDAO<SystemConfig, String> {

	/**
	 * Data access goes through the given DAO module, as for any AbstractDAO.
	 */
	public SystemConfigDAO(IDAOModule daoModule) {
		super(daoModule);
	}
}
