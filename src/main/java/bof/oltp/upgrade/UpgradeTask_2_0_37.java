/*
 * Renames the function with id AUDIT in t_funclist, giving its name, alias and description the
 * same label. If no AUDIT row exists, nothing changes and the step still returns true. An
 * SQLException is logged and returns false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_37 extends UpgradeTask {
	/**
	 * logger
	 */
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_37.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			PreparedStatement prep = conn.prepareStatement("update t_funclist set c_funcname=? ,c_funcalias=? ,c_funcdesc=? where c_funcid=?");
			prep.setString(1, "资源审核");
			prep.setString(2, "资源审核");
			prep.setString(3, "资源审核");
			prep.setString(4, "AUDIT");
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
		return "2.0.38";
	}

}
