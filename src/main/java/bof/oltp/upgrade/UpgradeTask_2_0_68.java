/*
 * Deletes the t_transformrule rows whose c_transformid equals "SYSTEM资源类型". When no such rows
 * exist, the delete affects nothing and the method still returns true.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_68 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_68.class);

	public boolean doUpgrade(Connection conn, DBType dbType) {
		try {
			PreparedStatement prep = conn
					.prepareStatement("delete from t_transformrule where c_transformid=?");
			prep.setString(1, "SYSTEM资源类型");
			prep.executeUpdate();
			prep.close();
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
	}

	public String getNewVersion() {
		return "2.0.69";
	}
}
