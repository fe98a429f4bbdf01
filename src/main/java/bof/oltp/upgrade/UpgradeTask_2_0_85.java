/*
 * Replaces the data-type value 'UNKNOW' with 'UNKNOWN' in the c_datatype column of four tables:
 * t_basicfield, t_basicprocfield, t_bizattr and t_calcfield. Each update gets its own
 * PreparedStatement, held in one reused variable and closed before the next is prepared. The first
 * SQLException ends the sequence, logs the error and returns false, with earlier updates already
 * run on the connection.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_85 extends UpgradeTask {

	private static final Logger log=Logger.getLogger(UpgradeTask_2_0_85.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		
		try{
			// The match is exact, so rows already holding 'UNKNOWN', or any other value, are
			// untouched. Running the task again matches no rows.
			PreparedStatement prep = conn.prepareStatement("update t_basicfield set c_datatype='UNKNOWN'  where c_datatype='UNKNOW'");
			prep.executeUpdate();
			prep.close();
			
			prep = conn.prepareStatement("update t_basicprocfield set c_datatype='UNKNOWN'  where c_datatype='UNKNOW'");
			prep.executeUpdate();
			prep.close();
			
			
			prep = conn.prepareStatement("update t_bizattr set c_datatype='UNKNOWN'  where c_datatype='UNKNOW'");
			prep.executeUpdate();
			prep.close();
			
			prep = conn.prepareStatement("update t_calcfield set c_datatype='UNKNOWN'  where c_datatype='UNKNOW'");
			prep.executeUpdate();
			prep.close();
			
			return true;
		}catch(SQLException e){
			log.error("Error",e);
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.86";
	}

}
