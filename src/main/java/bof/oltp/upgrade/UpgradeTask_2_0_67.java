/*
 * Moves CUSTOM_DISPLAYCUSTOM_MULTIDIMENSIONREPORT in t_funclist under the parent
 * CUSTOM_DISPLAYCUSTOM, replacing the placeholder parent id that UpgradeTask_2_0_61 set on it.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_67 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_67.class);

	public boolean doUpgrade(Connection conn, DBType dbType) {
		try {
			doUpdate(conn, "CUSTOM_DISPLAYCUSTOM_MULTIDIMENSIONREPORT",
					"t_funclist", "c_pfuncid", "CUSTOM_DISPLAYCUSTOM");
			return true;
		} catch (SQLException e) {
			// The message carries the package name and the target version.
			log.error("Upgrade module2.0.67 '"
					+ getClass().getPackage().getName() + "' to "
					+ getNewVersion() + " fail.", e);
			return false;
		}
	}

	/**
	 * Updates every row with the given c_funcid. Table and column go into the SQL text, and only
	 * value and id are bound.
	 */
	private void doUpdate(Connection conn, String funcId, String tableName,
			String colName, String value) throws SQLException {
		PreparedStatement prep = conn.prepareStatement("update " + tableName
				+ " set " + colName + "=? where c_funcid=?");
		prep.setString(1, value);
		prep.setString(2, funcId);
		prep.executeUpdate();
		prep.close();
	}

	public String getNewVersion() {
		return "2.0.68";
	}
}
