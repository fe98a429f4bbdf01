/*
 * Adds a string column c_tabledesc to t_temptable through the DBType-specific ALTER statement from
 * UpgradeHelper. No existing rows are filled in. On SQLException the error is logged and false is
 * returned.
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

public class UpgradeTask_2_0_84 extends UpgradeTask {

	private static final Logger log=Logger.getLogger(UpgradeTask_2_0_84.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		
		try{
			Statement stat = conn.createStatement();
			String sql = UpgradeHelper.getAddColumnSQL(type, "t_temptable", "c_tabledesc", ValueType.STRING, true);
			// The helper's statement is DDL, which produces no result set, so it is run with
			// executeUpdate.
			stat.executeUpdate(sql);
			stat.close();

			return true;
		}catch(SQLException e){
			log.error("Error",e);
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.85";
	}

}
