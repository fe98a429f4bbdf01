/*
 * Moves the t_maparea row whose c_id is CN under the parent id _root with one parameterised
 * update. If no such row exists, zero rows change and the task still returns true. A SQLException
 * is logged and yields false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_51 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_51.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			PreparedStatement prep = null;
			prep = conn.prepareStatement("update t_maparea set c_parentid=? where c_id=?");
			prep.setString(1, "_root");
			prep.setString(2, "CN");
			prep.executeUpdate();
			prep.close();
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.52";
	}

}
