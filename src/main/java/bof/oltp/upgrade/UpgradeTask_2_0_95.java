/*
 * Widens t_datasource.c_url to length 2048 using the DBType-specific statement that
 * UpgradeHelper.alertColumnLength builds. The SQL is logged at debug level before it runs. On
 * SQLException the task logs the error and returns false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeHelper;
import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_95 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_95.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		Statement stat = null;
		try {
			stat = conn.createStatement();
			String sql = UpgradeHelper.alertColumnLength(type, "t_datasource", "c_url", 2048);
			log.debug(sql);
			stat.executeUpdate(sql);
			// The statement is closed here and again in finally. Under the JDBC Statement
			// contract, calling close on an already closed statement has no effect.
			stat.close();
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
		return "2.0.96";
	}

}
