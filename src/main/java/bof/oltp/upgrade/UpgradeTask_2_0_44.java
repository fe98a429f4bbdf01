/*
 * Relabels four query functions in t_funclist through one batched update, with each row getting
 * the same text for name, alias and description. It then sets c_sysid to DEFAULT_SYS for
 * IMPORTFUNCTION. UpgradeTask_2_0_39 inserts IMPORTFUNCTION without a c_sysid, so this gives it
 * the same DEFAULT_SYS value that UpgradeTask_2_0_38 wrote into rows whose c_sysid was NULL.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_44 extends UpgradeTask{
	/**
	 * logger
	 */
	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_44.class);
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try{
			
			PreparedStatement prep = null;
			prep = conn.prepareStatement("update t_funclist set c_funcname=?,c_funcalias=?,c_funcdesc=? where c_funcid=?");
			
			prep.setString(1, "可视化查询");
			prep.setString(2, "可视化查询");
			prep.setString(3, "可视化查询");
			prep.setString(4, "BIZVIEWMANAGER");
			prep.addBatch();
			
			prep.setString(1, "SQL查询");
			prep.setString(2, "SQL查询");
			prep.setString(3, "SQL查询");
			prep.setString(4, "TEXTQUERY");
			prep.addBatch();
			
			prep.setString(1, "存储过程查询");
			prep.setString(2, "存储过程查询");
			prep.setString(3, "存储过程查询");
			prep.setString(4, "PROCQUERY");
			prep.addBatch();
			
			prep.setString(1, "查询定制");
			prep.setString(2, "查询定制");
			prep.setString(3, "查询定制");
			prep.setString(4, "QUERYMANAGER");
			prep.addBatch();
			
			
			// All four queued updates run here. A failure in the batch surfaces as an SQLException
			// and makes the step return false before the c_sysid update.
			prep.executeBatch();
			prep.close();
			
			
			// A new statement is prepared because this update has a different shape from the batch
			// above.
			prep = conn.prepareStatement("update t_funclist set c_sysid=? where c_funcid=?");
			prep.setString(1, "DEFAULT_SYS");
			prep.setString(2, "IMPORTFUNCTION");
			prep.executeUpdate();
			prep.close();
			
		}catch(SQLException e){
			log.error("Error",e);
			return false;
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "2.0.45";
	}

}
