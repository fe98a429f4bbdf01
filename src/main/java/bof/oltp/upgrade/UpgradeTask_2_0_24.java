/*
 * Removes t_jumprule rows whose c_id matches no c_resid in t_restree, using one DELETE with a NOT
 * IN subquery.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_24 extends UpgradeTask {
	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_24.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			Statement stmt = conn.createStatement();
			String sql;

			//删除resid不在restree中的跳转规则
			sql = "delete FROM t_jumprule where c_id not in (select c_resid from t_restree)";
			stmt.executeUpdate(sql);

			stmt.close();

			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.25";
	}
}
