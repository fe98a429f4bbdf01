/*
 * Adds a string column c_refid, passed the flag true, to t_maparea, then creates t_map_exchildarea
 * with two string columns. Both DDL strings come from UpgradeHelper for the given DBType and run
 * in that order on fresh Statements. If the second fails, the first stays applied, and the error
 * is logged and returns false.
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

public class UpgradeTask_2_0_52 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_52.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			Statement stmt = null;
			String sql = UpgradeHelper.getAddColumnSQL(type, "t_maparea",
					"c_refid", ValueType.STRING, true);
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
			
			// Both columns appear in the key array, so the key is composite and the same pair of
			// values cannot be stored twice.
			sql = UpgradeHelper.getCreateSQL(type, "t_map_exchildarea",
					new String[]{
						"c_area_id",
						"c_exchildarea_id"
					},
					new ValueType[]{
						ValueType.STRING,
						ValueType.STRING
					},
					new boolean[]{
						false,false
					},
					new String[]{
						"c_area_id",
						"c_exchildarea_id"});
			stmt = conn.createStatement();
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
		return "2.0.53";
	}

}
