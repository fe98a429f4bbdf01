/*
 * For DB2, DB2_V9 and DB2_400, runs a REORG of t_temptable through the SYSPROC.ADMIN_CMD
 * procedure. Every other DBType returns true without touching the database.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_90 extends UpgradeTask {

	private static final Logger log=Logger.getLogger(UpgradeTask_2_0_90.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		
		if(type== DBType.DB2_V9 || type == DBType.DB2 || type==DBType.DB2_400){
			String sql = null;
			Statement stmt=null;
			try {
				sql="CALL SYSPROC.ADMIN_CMD('reorg table t_temptable')";
				stmt=conn.createStatement();
				stmt.execute(sql);
				log.debug(sql);
				return true;
			
			} catch (SQLException e) {
				// A failed reorg is only logged. Control then falls through to return true, so the
				// upgrade still counts as done.
				log.error("Error",e);
			}finally{
				if(stmt!=null){
					try {
						stmt.close();
					} catch (SQLException e1) {
						// A return in finally overrides the try block's return true. As a result,
						// only a failure to close the statement makes the task return false.
						return false;
					}
				}
			}
			
			return true;
		}else{
			return true;
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.91";
	}

}
