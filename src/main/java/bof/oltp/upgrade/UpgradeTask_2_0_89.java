/*
 * Deletes every t_transformrule row whose c_transformid equals one fixed string, passed as a bound
 * parameter. The task that moves to 2.0.93 repeats this same delete.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_89 extends UpgradeTask {

	private static final Logger log=Logger.getLogger(UpgradeTask_2_0_89.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		
		try{
			PreparedStatement prep = conn.prepareStatement("delete from t_transformrule where c_transformid=?");
			prep.setString(1, "SYSTEM资源类型");
			prep.executeUpdate();
			prep.close();
			
			// Returns true even when no rows matched.
			return true;
		}catch(SQLException e){
			log.error("Error",e);
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.90";
	}

}
