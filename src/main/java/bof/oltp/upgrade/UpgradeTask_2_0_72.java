/*
 * Adds the ASCII column c_applyrange to t_rowpermission only when it is missing, so the task can
 * run again without adding the column twice.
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

public class UpgradeTask_2_0_72 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_72.class);

	public boolean doUpgrade(Connection conn, DBType dbType) {
		try {
			boolean find = false;
			Statement stat = conn.createStatement();
			// Existence is probed by selecting the column. Any SQLException from this query, not
			// only one caused by a missing column, leaves find false and leads to the add.
			try {
				String sql = "select c_applyrange from t_rowpermission";
				stat.executeQuery(sql);
				find = true;
			} catch (SQLException ex) {
				//ignore
			}
			stat.close();
			
			if (!find) {
				stat = conn.createStatement();
				String sql = UpgradeHelper.getAddColumnSQL(dbType, "t_rowpermission",
						"c_applyrange", ValueType.ASCII, true);
				log.debug(sql);
				stat.executeUpdate(sql);
				stat.close();
			}
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
	}

	public String getNewVersion() {
		return "2.0.73";
	}
}
