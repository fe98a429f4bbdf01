/*
 * Deletes t_restree rows whose non-null c_pid names no existing c_resid, that is, nodes whose
 * parent row is gone. On MySQL the orphan ids are first copied into a scratch table,
 * t_restree_temp, and the delete reads from that table. Other databases delete with a single
 * self-referencing subquery. Only one level goes per run: children of a deleted node become
 * orphans but stay.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_88 extends UpgradeTask {

	private static final Logger log=Logger.getLogger(UpgradeTask_2_0_88.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		
		try{
			// MySQL rejects a DELETE whose subquery reads the table being deleted from, hence the
			// copy.
			if(type==DBType.MYSQL){
				PreparedStatement prep = null;
			
				try{
					// Probes for a leftover scratch table and drops it. If the select fails, the
					// table is absent and the exception is swallowed, so the create below always
					// starts fresh.
					Statement stmt=conn.createStatement();
					stmt.executeQuery("select * from t_restree_temp");
					stmt.close();
					
					prep = conn.prepareStatement("drop table t_restree_temp");
					prep.executeUpdate();
					prep.close();
					
				}catch(SQLException e){
					//ignore
				}
				
				// The 'is not null' test keeps root nodes, whose c_pid is null, out of the orphan
				// set.
				prep = conn.prepareStatement("create table t_restree_temp as select c_resid from t_restree where c_pid not in (select c_resid from t_restree) and c_pid is not null");
				prep.executeUpdate();
				prep.close();
				
	
				prep = conn.prepareStatement("delete from t_restree where c_resid in (select c_resid from t_restree_temp)");
				prep.executeUpdate();
				prep.close();
				
				prep = conn.prepareStatement("drop table t_restree_temp");
				prep.executeUpdate();
				prep.close();
			}else{
				PreparedStatement prep = conn.prepareStatement("delete from t_restree where c_pid not in (select c_resid from t_restree) and c_pid is not null");
				prep.executeUpdate();
				prep.close();
			}
			
			
			return true;
		}catch(SQLException e){
			log.error("Error",e);
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.89";
	}

}
