/*
 * Sets c_sysid to DEFAULT_SYS on every t_funclist row where it is NULL. Rows that already have a
 * system id are left as they are, so running the step again changes nothing. Errors are logged and
 * return false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_38 extends UpgradeTask {
	/**
	 * logger
	 */
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_38.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			PreparedStatement prep = conn.prepareStatement("update t_funclist set c_sysid=? where c_sysid is NULL");
			prep.setString(1, "DEFAULT_SYS");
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
		return "2.0.39";
	}

}
