/*
 * Grants QUERYBROWSER to GROUPADMINS. Then, separately for REPORT_SAVE and REPORT_SAVEAS, it
 * checks t_funclist. If the function is absent, it inserts it under parent REPORT, grants it to
 * ADMINS, and grants it to every other role already holding QUERYBROWSER. Any SQLException outside
 * the two existence checks is logged and returns false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_54_2_5 extends UpgradeTask {

	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_54_2_5.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		PreparedStatement prep = null;
		ResultSet rs = null;

		try {
			// This grant runs before the role queries below. Those queries select QUERYBROWSER
			// holders on the same connection, so GROUPADMINS also receives any newly added
			// function.
			prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			prep.setString(1, "GROUPADMINS");
			prep.setString(2, "QUERYBROWSER");
			prep.executeUpdate();
			prep.close();
			
			String sql = null;
			Statement stmt = null;
			
			//A failing query marks the function as not to be added
			boolean isReportSaveMissing = true;
			// next() is true when a REPORT_SAVE row exists, so the negated flag is true only for
			// an empty result. The ResultSet is not closed on its own; closing stmt in finally
			// closes it too.
			try {
				stmt = conn.createStatement();
				sql = "select c_funcid from t_funclist where c_funcid = 'REPORT_SAVE'";
				isReportSaveMissing = !stmt.executeQuery(sql).next();
			} catch (SQLException e) {
				isReportSaveMissing = false;
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
				} catch (SQLException ex) {
				}
			}
			
			// This is the same check for REPORT_SAVEAS on a fresh Statement, reusing the stmt
			// variable closed just above.
			boolean isReportSaveAsMissing = true;
			try {
				stmt = conn.createStatement();
				sql = "select c_funcid from t_funclist where c_funcid = 'REPORT_SAVEAS'";
				isReportSaveAsMissing = !stmt.executeQuery(sql).next();
			} catch (SQLException e) {
				isReportSaveAsMissing = false;
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
				} catch (SQLException ex) {
				}
			}
			
			// The t_funclist row is inserted before any t_role_func rows name REPORT_SAVE.
			if (isReportSaveMissing){
				prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname,c_sysid,c_funcalias,c_funcdesc,c_pfuncid) values(?,?,?,?,?,?)");
				prep.setString(1, "REPORT_SAVE");
				prep.setString(2, "报表保存");
				prep.setString(3, "DEFAULT_SYS");
				prep.setString(4, "报表保存");
				prep.setString(5, "报表保存");
				prep.setString(6, "REPORT");
				prep.executeUpdate();
				prep.close();
				
				prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
				prep.setString(1, "ADMINS");
				prep.setString(2, "REPORT_SAVE");
				prep.executeUpdate();				
				prep.close();

				// ADMINS is excluded because it was granted REPORT_SAVE just above. Matching roles
				// are queued with addBatch while the select's ResultSet stays open, then sent
				// together by executeBatch. If no other role holds QUERYBROWSER, nothing is
				// queued.
				PreparedStatement prep2 = conn.prepareStatement("select c_roleid from t_role_func where c_roleid != 'ADMINS' and c_funcid = 'QUERYBROWSER'");
				rs = prep2.executeQuery();
				prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
				while (rs.next()){
					String roleId = rs.getString(1);					
					prep.setString(1, roleId);
					prep.setString(2, "REPORT_SAVE");
					prep.addBatch();
				}
				
				prep.executeBatch();
				prep.close();
				rs.close();
				prep2.close();
			} 
			
			// This mirrors the REPORT_SAVE block for REPORT_SAVEAS. It runs whether or not that
			// block did, so either function can be added on its own.
			if (isReportSaveAsMissing){
				prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname,c_sysid,c_funcalias,c_funcdesc,c_pfuncid) values(?,?,?,?,?,?)");
				prep.setString(1, "REPORT_SAVEAS");
				prep.setString(2, "报表另保存");
				prep.setString(3, "DEFAULT_SYS");
				prep.setString(4, "报表另保存");
				prep.setString(5, "报表另保存");
				prep.setString(6, "REPORT");
				prep.executeUpdate();
				prep.close();
				
				prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
				prep.setString(1, "ADMINS");
				prep.setString(2, "REPORT_SAVEAS");
				prep.executeUpdate();
				prep.close();

				PreparedStatement prep2 = conn.prepareStatement("select c_roleid from t_role_func where c_roleid != 'ADMINS' and c_funcid = 'QUERYBROWSER'");
				rs = prep2.executeQuery();
				prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
				while (rs.next()){
					String roleId = rs.getString(1);
					prep.setString(1, roleId);
					prep.setString(2, "REPORT_SAVEAS");
					prep.addBatch();
				}
				
				prep.executeBatch();
				prep.close();
				rs.close();
				prep2.close();
			}

			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
		
	}

	@Override
	public String getNewVersion() {
		return "2.0.54.2.6";
	}

}
