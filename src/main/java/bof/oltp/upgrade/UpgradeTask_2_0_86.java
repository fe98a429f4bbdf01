/*
 * Applies the same 'UNKNOW' to 'UNKNOWN' rewrite as the previous task to four more columns:
 * t_parameter.c_paramtype, t_basicprocparam.c_datatype, t_dataformat.c_type and
 * t_userproperty.c_type. The updates run in that order, each on a freshly prepared statement. An
 * SQLException stops the remaining updates, is logged, and makes the task return false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_86 extends UpgradeTask {

	private static final Logger log=Logger.getLogger(UpgradeTask_2_0_86.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		
		try{
			PreparedStatement prep = conn.prepareStatement("update t_parameter set c_paramtype='UNKNOWN'  where c_paramtype='UNKNOW'");
			prep.executeUpdate();
			prep.close();
			
			prep = conn.prepareStatement("update t_basicprocparam set c_datatype='UNKNOWN'  where c_datatype='UNKNOW'");
			prep.executeUpdate();
			prep.close();
			
			// Two of the tables keep the value in c_type rather than c_datatype.
			prep = conn.prepareStatement("update t_dataformat set c_type='UNKNOWN'  where c_type='UNKNOW'");
			prep.executeUpdate();
			prep.close();
			
			prep = conn.prepareStatement("update t_userproperty set c_type='UNKNOWN'  where c_type='UNKNOW'");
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
		return "2.0.87";
	}

}
