/*
 * Deletes one row from t_bizview and one from t_report, each picked by a fixed id, using one prep
 * variable that is reassigned between the two deletes. A delete that matches no row is not an
 * error, so a rerun still returns true. Only an SQLException gives false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_36 extends UpgradeTask {
	/**
	 * logger
	 */
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_36.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			PreparedStatement prep = null;

			// 删除多余的可视化视图
			prep = conn.prepareStatement("delete from t_bizview where c_viewid=?");
			prep.setString(1, "I2c94902b163282dd0116328ec4d90037");
			prep.executeUpdate();
			prep.close();

			// 删除多余的报表
			prep = conn.prepareStatement("delete from t_report where c_reportid=?");
			prep.setString(1, "I2c94902b1637b197011637b5e69a0016");
			prep.executeUpdate();
			prep.close();
		
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "2.0.37";
	}

}
