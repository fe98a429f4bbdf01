/*
 * Adds an integer column c_isbuildsql to t_bizattr, using the database-specific ALTER statement
 * that UpgradeHelper builds for the given DBType. It then sets the column to 1 on every existing
 * row. Any SQLException is logged and reported as false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeHelper;
import bof.repository.UpgradeTask;
import bof.util.DBType;
import bof.util.ValueType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_83 extends UpgradeTask {

	private static final Logger log=Logger.getLogger(UpgradeTask_2_0_83.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		
		try{
			Statement stat = conn.createStatement();
			String sql = UpgradeHelper.getAddColumnSQL(type, "t_bizattr", "c_isbuildsql", ValueType.INTEGER, true);
			stat.executeUpdate(sql);
			
			// This must run after the ALTER. There is no where clause, so every row present at
			// upgrade time gets 1.
			PreparedStatement prep = conn.prepareStatement("update t_bizattr set c_isbuildsql=1");
			prep.executeUpdate();
			prep.close();
			stat.close();
			
			return true;
		}catch(SQLException e){
			log.error("Error",e);
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.84";
	}

}
