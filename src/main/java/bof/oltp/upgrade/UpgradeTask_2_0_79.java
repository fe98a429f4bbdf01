/*
 * Reshapes t_temptable, as created by UpgradeTask_2_0_78, by dropping c_businessviewid and
 * c_businessviewtype and adding STRING columns c_resid and c_restype. All four statements are
 * built by UpgradeHelper for the given database type and run in this order on one Statement. The
 * first SQLException is logged, skips the remaining statements and returns false.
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
 * Upgrade module 'bof.oltp' to version 2.0.80
 * 
 *
 */
public class UpgradeTask_2_0_79 extends UpgradeTask {
	private static final Logger log = Logger
    .getLogger(UpgradeTask_2_0_79.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see bof.repository.UpgradeTask#doUpgrade(java.sql.Connection,
	 * bof.util.DBType)
	 */
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			Statement stat = conn.createStatement();
			String sql = UpgradeHelper.getDropColumnSQL(type, "t_temptable", "c_businessviewid");
			stat.executeUpdate(sql);
			sql = UpgradeHelper.getDropColumnSQL(type, "t_temptable", "c_businessviewtype");
			stat.executeUpdate(sql);
			// Values in the dropped columns are not copied into c_resid or c_restype; the new
			// columns start without data.
			sql = UpgradeHelper.getAddColumnSQL(type, "t_temptable", "c_resid", ValueType.STRING, true);
			stat.executeUpdate(sql);
			sql = UpgradeHelper.getAddColumnSQL(type, "t_temptable", "c_restype", ValueType.STRING, true);
			stat.executeUpdate(sql);
			stat.close();
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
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
		return "2.0.80";
	}

}
