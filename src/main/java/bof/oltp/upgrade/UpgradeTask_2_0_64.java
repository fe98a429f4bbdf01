/*
 * Grants the MANAGE function to the GROUPADMINS role in t_role_func unless that pair already
 * exists, so running the task again adds no second copy.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_64 extends UpgradeTask {

	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_64.class);

	public boolean doUpgrade(Connection conn, DBType dbType) {
		try {
			PreparedStatement prep = conn
					.prepareStatement("select c_funcid,c_roleid from t_role_func where c_funcid = ? and c_roleid = ? ");
			prep.setString(1, "MANAGE");
			prep.setString(2, "GROUPADMINS");
			ResultSet rs = prep.executeQuery();
			// An empty result means the grant is missing. The insert lists c_funcid before
			// c_roleid, the reverse of the select, and its values follow that order.
			if (!rs.next()) {
				PreparedStatement insertPrep = conn
						.prepareStatement("insert into t_role_func(c_funcid, c_roleid) values(?,?)");
				insertPrep.setString(1, "MANAGE");
				insertPrep.setString(2, "GROUPADMINS");
				insertPrep.executeUpdate();
				insertPrep.close();
			}

			rs.close();
			prep.close();

			return true;
		} catch (SQLException ex) {
			// The message names the package and the target version taken from getNewVersion.
			log.error("Upgrade module '" + getClass().getPackage().getName()
					+ "' to " + getNewVersion() + " fail.", ex);
			return false;
		}

	}

	public String getNewVersion() {
		return "2.0.65";
	}
}
