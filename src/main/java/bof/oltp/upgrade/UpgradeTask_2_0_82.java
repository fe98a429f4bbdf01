/*
 * Removes functions REPORT_SAVE and REPORT_SAVEAS. For each id, its grants in t_role_func are
 * deleted first, then its entry in t_funclist. Each delete is preceded by a count query and runs
 * only when the count is above zero, so an id that is already absent is skipped without error. The
 * first SQLException is logged and returns false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Upgrade module 'bof.oltp' to version 2.0.83
 * 
 *
 */
public class UpgradeTask_2_0_82 extends UpgradeTask {
	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_82.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see bof.repository.UpgradeTask#doUpgrade(java.sql.Connection, bof.util.DBType)
	 */
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			PreparedStatement prep = null;
			ResultSet rs = null;
			
			String[] needDeletFunc = {"REPORT_SAVE","REPORT_SAVEAS"};
			int num1,num2;
			// The loop bound 2 must match the array length, so adding an id requires changing
			// both.
			for (int i=0;i<2;i++) {
				prep = conn.prepareStatement("select count(*) from t_role_func where c_funcid=?");
				prep.setString(1, needDeletFunc[i]);
				rs = prep.executeQuery();
				rs.next();
				 num1 = rs.getInt(1);
				rs.close();
				prep.close();
				
				// Example: if two roles hold REPORT_SAVE, num1 is 2 and one delete removes both
				// rows; if no role holds it, no delete runs.
				if (num1 > 0) {
					prep = conn.prepareStatement("delete from t_role_func where c_funcid = ?");
					prep.setString(1, needDeletFunc[i]);
					prep.executeUpdate();
					prep.close();
				}
				
				// Grants are cleared before the function entry, so no t_role_func row is left
				// pointing at a removed t_funclist id.
				prep = conn.prepareStatement("select count(*) from t_funclist where c_funcid = ?");
				prep.setString(1, needDeletFunc[i]);
				rs = prep.executeQuery();
				rs.next();
				num2 = rs.getInt(1);
				rs.close();
				prep.close();
				
				if (num2 > 0) {
					prep = conn.prepareStatement("delete from t_funclist where c_funcid = ?");
					prep.setString(1, needDeletFunc[i]);
					prep.executeUpdate();
					prep.close();
				}
			}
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
		return "2.0.83";
	}

}
