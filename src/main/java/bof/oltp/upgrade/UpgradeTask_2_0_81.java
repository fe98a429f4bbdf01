/*
 * Adds integer column c_priority to t_rowpermission and sets it to 0 on every row, unless the
 * column already exists. Existence is probed by selecting the column. If that query succeeds, the
 * method returns true with nothing changed; any SQLException from it is read as the column being
 * missing. The add and the update each run on their own Statement closed in finally, and any
 * failure returns false and skips the later step.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeHelper;
import bof.repository.UpgradeTask;
import bof.util.DBType;
import bof.util.ValueType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Upgrade module 'bof.oltp' to version 2.0.82
 * 
 *
 */
public class UpgradeTask_2_0_81 extends UpgradeTask {
	private static final Logger log = Logger
    .getLogger(UpgradeTask_2_0_81.class);
	/*
	 * (non-Javadoc)
	 * 
	 * @see bof.repository.UpgradeTask#doUpgrade(java.sql.Connection,
	 * bof.util.DBType)
	 */
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		Statement stmt = null;
		boolean find = false;
		String sql = "";
		try {
			stmt = conn.createStatement();
			sql = "select c_priority from t_rowpermission";
			stmt.executeQuery(sql);
			// find is set only after the query returns, so an exception leaves it false and leads
			// to the add.
			find = true;
			stmt.close();
		} catch (SQLException e) {
			find = false;
		} 
		if (find) {
			return true;
		}
		
		try {
			stmt = conn.createStatement();
			sql = UpgradeHelper.getAddColumnSQL(type, "t_rowpermission","c_priority", ValueType.INTEGER, true);
			stmt.executeUpdate(sql);
		} catch (SQLException e) {
			// Logs the generated add-column SQL at debug level; the exception itself is not
			// logged.
			log.debug(sql);
			return false;
		} finally {
			try {
				if (stmt != null){
					stmt.close();
				}
			}catch (SQLException e) {
				return false;
			}
		}
		try {
			stmt = conn.createStatement();
			// Runs only after the column was added, so every pre-existing row starts with priority
			// 0.
			sql = "update t_rowpermission set c_priority = 0";
			stmt.executeUpdate(sql);
		} catch (SQLException e) {
			return false;
		} finally {
			try {
				if (stmt != null){
					stmt.close();
				}
			}catch (SQLException e) {
				return false;
			}
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see bof.repository.UpgradeTask#getNewVersion()
	 */
	@Override
	public String getNewVersion() {
		return "2.0.82";
	}

}
