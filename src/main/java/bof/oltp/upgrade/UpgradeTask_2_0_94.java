/*
 * Adds an integer column c_isolation to t_datasource through UpgradeHelper's DBType-specific DDL.
 * It then sets the column to -1 on all existing rows. Both steps share one Statement, which is
 * closed in finally.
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

public class UpgradeTask_2_0_94 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_94.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		Statement stat = null;
		try {
			String sql = UpgradeHelper.getAddColumnSQL(type, "t_datasource", "c_isolation", ValueType.INTEGER, true);
			stat = conn.createStatement();
			stat.executeUpdate(sql);
			// This must follow the ALTER. If the column were absent, the update would throw
			// SQLException and the task would return false.
			sql = "update t_datasource set c_isolation = -1";
			stat.executeUpdate(sql);			
			return true;
		}catch(SQLException e){
			log.error("Error",e);
			return false;
		} finally {
			try {
				if(stat != null) {
					stat.close();
				}
			} catch (SQLException e) {
				//ignore
			}
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.95";
	}

}
