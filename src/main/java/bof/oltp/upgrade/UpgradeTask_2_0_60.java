/*
 * Changes the type of every t_restree row with c_restype SYSTEM_FUNCTION to FUNCTION in a single
 * update. If no row has that type, nothing changes, and a failure is logged and returned as false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_60 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_60.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			//1. 把系统函数类型改动为FUNCTION
			 PreparedStatement prep=conn.prepareStatement("update t_restree set c_restype='FUNCTION' where c_restype='SYSTEM_FUNCTION'");
			 prep.executeUpdate();
			 prep.close();
		
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
	}

	/**
	 * This task reports 2.0.61, one step past its class-name suffix.
	 */
	@Override
	public String getNewVersion() {
		return "2.0.61";
	}
}
