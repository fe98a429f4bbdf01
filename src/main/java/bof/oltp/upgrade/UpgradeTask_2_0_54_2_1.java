/*
 * Finds the t_restree nodes named catalog_number and catalog_string under parent FUNCTIONS and
 * replaces their existing c_resid values with those names. It then repoints children whose c_pid
 * held the old ids. Both old ids are read first and kept in locals, because the later updates
 * overwrite the very values they are matched on. Only the first row of each lookup is used.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_54_2_1 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_54_2_1.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		PreparedStatement prep = null;
		ResultSet rs = null;
		try {
			// One prepared query serves both lookups; only its parameters are reset between them.
			prep = conn.prepareStatement("select c_resid from t_restree where c_pid = ? and c_resname = ?");
			//catalog_number
			prep.setString(1, "FUNCTIONS");
			prep.setString(2, "catalog_number");
			rs = prep.executeQuery();
			rs.next();
			String catalog_number_id = rs.getString(1);
			rs.close();
			//catalog_string
			prep.setString(1, "FUNCTIONS");
			prep.setString(2, "catalog_string");
			rs = prep.executeQuery();
			rs.next();
			String catalog_string_id = rs.getString(1);
			rs.close();
			prep.close();
			//Update id which is readable
			prep = conn.prepareStatement("update t_restree set c_resid = ? where c_resid = ?");
			//catalog_string
			prep.setString(1, "catalog_string");
			// Ids are renamed before re-parenting, while the children still carry the old ids
			// saved in catalog_string_id and catalog_number_id.
			prep.setString(2, catalog_string_id);
			prep.executeUpdate();
			//catalog_number
			prep.setString(1, "catalog_number");
			prep.setString(2, catalog_number_id);
			prep.executeUpdate();
			prep.close();
			
			//Update parent id
			prep = conn.prepareStatement("update t_restree set c_pid = ? where c_pid = ?");
			//catalog_string
			prep.setString(1, "catalog_string");
			// For example, a child whose c_pid equalled the old catalog_string_id ends with c_pid
			// set to catalog_string.
			prep.setString(2, catalog_string_id);
			prep.executeUpdate();
			//catalog_number
			prep.setString(1, "catalog_number");
			prep.setString(2, catalog_number_id);
			prep.executeUpdate();
			prep.close();
			
			return true;
		} catch (SQLException e) {
			log.error("Upgrade module2.0.542.1 '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		} finally {
			// This closes whatever was still open when an exception left the try early. On the
			// normal path both objects are already closed, and calling close again on a closed
			// JDBC ResultSet or Statement has no effect.
			try {
				if (rs != null) {
					rs.close();
				}
				if (prep != null) {
					prep.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.54.2.2";
	}

}
