package bof.repository;

import java.sql.Connection;

import bof.util.DBType;

/**
 * 知识库的一个升级步骤：把数据库升级到 getNewVersion() 给出的版本。
 */
public abstract class UpgradeTask {

	/**
	 * 执行升级，成功时返回 true。
	 */
	public abstract boolean doUpgrade(Connection conn, DBType type);

	/**
	 * 本步骤完成后数据库的版本。
	 */
	public abstract String getNewVersion();
}
