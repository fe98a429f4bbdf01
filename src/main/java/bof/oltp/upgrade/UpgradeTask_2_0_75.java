/*
 * Grants function CUSTOM_COMMONSETTINGS_DATATYPEREFPARAM to every role that holds
 * MANAGE_SYSTEMMANAGEMENT in t_role_func. The role ids are first read into a list and that query
 * is closed. Then, for each role, a count query checks whether the grant already exists, and only
 * missing grants are queued in a batch insert that runs once at the end. Any SQLException is
 * logged and yields false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Upgrade module 'bof.oltp' to version 2.0.76
 * 
 *
 */
public class UpgradeTask_2_0_75 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_75.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			PreparedStatement prep = null;
			Statement stmt = null;
			ResultSet rs = null;
			stmt =conn.createStatement();
			
			// distinct keeps each role once, so the batch cannot queue the same pair twice.
			String sql = "select distinct c_roleid from t_role_func where c_funcid = 'MANAGE_SYSTEMMANAGEMENT'";
			rs = stmt.executeQuery(sql);
			List<String> roleList = new ArrayList<String>();
			while(rs.next()){
				String roleId = rs.getString(1);
				roleList.add(roleId);
			}
			rs.close();
			stmt.close();
			
			sql = "insert into t_role_func (c_roleid,c_funcid) values (?,?)";
			prep = conn.prepareStatement(sql);
			// Example: roles A and B hold MANAGE_SYSTEMMANAGEMENT and only B already has the
			// target function. The count is 0 for A and 1 for B, so only (A,
			// CUSTOM_COMMONSETTINGS_DATATYPEREFPARAM) is batched.
			for(String roleId:roleList){
				PreparedStatement prep2 = conn.prepareStatement("select count(*) from t_role_func where c_funcid = ? and c_roleid = ?");
				prep2.setString(1, "CUSTOM_COMMONSETTINGS_DATATYPEREFPARAM");
				prep2.setString(2, roleId);
				ResultSet rs2 = prep2.executeQuery();
				rs2.next();
				int num = rs2.getInt(1);
				rs2.close();
				prep2.close();
				if(num<1){
					prep.setString(1, roleId);
					prep.setString(2, "CUSTOM_COMMONSETTINGS_DATATYPEREFPARAM");
					prep.addBatch();
				}
			}
			// When the list is empty or every role already had the grant, the batch is empty and
			// nothing is inserted.
			prep.executeBatch();
			prep.close();
		} catch (SQLException e) {
			log.error("Error",e);
			return false;
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "2.0.76";
	}

}
