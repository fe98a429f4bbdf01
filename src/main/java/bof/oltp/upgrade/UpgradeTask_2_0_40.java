/*
 * Deletes the row with one fixed parameter id from t_parameter using a single prepared statement.
 * A missing row still counts as success. On SQLException, the log message is built from the
 * package name and getNewVersion(), and false is returned.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * 数据库升级
 * @desc 删除t_parameter表中已经废弃的参数PARAM.SYSTEM知识库.SYSTEM操作日志类型
 */
public class UpgradeTask_2_0_40 extends UpgradeTask {
	/**
	 * logger
	 */
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_40.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			/* 删除不用的参数PARAM.SYSTEM知识库.SYSTEM操作日志类型 */
			PreparedStatement prep = conn.prepareStatement("delete from t_parameter where c_paramid=?");
			prep.setString(1, "PARAM.SYSTEM知识库.SYSTEM操作日志类型");
			prep.executeUpdate();
			prep.close();
			
		} catch (SQLException e) {
			log.error("Upgrade module" + "0.0.2" + " '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "2.0.41";
	}

}
