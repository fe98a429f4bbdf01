/*
 * Removes duplicate (role, function) pairs from t_role_func by routing them through a temporary
 * table t_role_func_tmp. The five steps run in a fixed order: create the temporary table, copy the
 * grouped pairs into it, empty t_role_func, copy the pairs back, and drop the temporary table.
 * Each step has its own try block and a fresh Statement that is closed in finally. Any
 * SQLException, including one thrown while closing, makes doUpgrade return false at once, so the
 * later steps are not reached.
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

/**
 * Upgrade module 'bof.oltp' to version 2.0.74
 *
 */
public class UpgradeTask_2_0_73  extends UpgradeTask  {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_73.class);
	
	public boolean doUpgrade(Connection conn, DBType type) {
		
		String sql = null;
		Statement stmt = null;
		
		try {
			//create tmptable
			stmt = conn.createStatement();			
			// The name, type and flag arrays are parallel, with index i describing column i. Both
			// columns are STRING with flag false, and the final argument is null here, where
			// UpgradeTask_2_0_78 passes a column-name array.
			sql = UpgradeHelper.getCreateSQL(type, "t_role_func_tmp", new String[]{"c_roleid","c_funcid"}, 
					new ValueType[]{ValueType.STRING,ValueType.STRING}, new boolean[]{false,false}, null);
			stmt.executeUpdate(sql);
			
		} catch (SQLException ex) {
			return false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				return false;
			}
		}
		
		try {		
			//insert t_role_func data into t_role_func_tmp
			stmt = conn.createStatement();			
			// Grouping by both columns collapses repeated pairs. For example, rows (R1,F1),
			// (R1,F1) and (R1,F2) become two rows in the temporary table.
			sql = "insert into t_role_func_tmp(c_roleid, c_funcid) select c_roleid, c_funcid from t_role_func group by c_roleid, c_funcid";	
			stmt.executeUpdate(sql);
			
		} catch (SQLException ex) {
			return false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				return false;
			}
		}
		
		try {
			//clear data from t_role_func
			stmt = conn.createStatement();			
			// The delete runs only after the copy succeeded, because a failed copy has already
			// returned false.
			sql = "delete from t_role_func";					
			stmt.executeUpdate(sql);
			
		} catch (SQLException ex) {
			return false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				return false;
			}
		}
		
		try {
			//insert back data			
			stmt = conn.createStatement();			
			// t_role_func is refilled with exactly one row per distinct pair.
			sql = "insert into t_role_func(c_roleid, c_funcid) select c_roleid, c_funcid from t_role_func_tmp";	
			stmt.executeUpdate(sql);
			
		} catch (SQLException ex) {
			return false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				return false;
			}
		}
		
		try {			
			//drop table
			stmt = conn.createStatement();			
			// The temporary table is dropped only after the copy back succeeded, so the rows still
			// exist somewhere until that point.
			sql = "drop table t_role_func_tmp";	
			stmt.executeUpdate(sql);
			
		} catch (SQLException ex) {
			return false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Reports the version the module reaches once this task returns true.
	 */
	public String getNewVersion() {
		return "2.0.74";
	}

}
