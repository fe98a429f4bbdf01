/*
 * Registers the function CUSTOM_DEFINEDATASET_RAWSQLQUERY in t_funclist under parent
 * CUSTOM_DEFINEDATASET. It grants that function to each role that already holds
 * CUSTOM_DEFINEDATASET_SQLQUERY. It then repeats the 2.0.89 t_transformrule delete and renames
 * RAWTEXT_BUSINESS_VIEW to RAWSQL_BUSINESS_VIEW in t_restree. If the function id already exists,
 * the task returns true at once and skips the grants, the delete and the rename.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_92 extends UpgradeTask {

	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_92.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {

		try {
			PreparedStatement prep = null;
			ResultSet rs = null;
			
			prep = conn.prepareStatement("select count(*) from t_funclist where c_funcid = ?");
			prep.setString(1, "CUSTOM_DEFINEDATASET_RAWSQLQUERY");
			rs = prep.executeQuery();
			// count(*) always yields exactly one row, so the result of next() is not checked.
			rs.next();
			int num = rs.getInt(1);
			rs.close();
			prep.close();
			if(num > 0) {
				return true;
			}
			
			prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname,c_sysid,c_funcalias,c_funcdesc,c_pfuncid) values(?,?,?,?,?,?)");
			prep.setString(1, "CUSTOM_DEFINEDATASET_RAWSQLQUERY");
			prep.setString(2, "原生SQL查询");
			prep.setString(3, "DEFAULT_SYS");
			prep.setString(4, "原生SQL查询");
			prep.setString(5, "原生SQL查询");
			prep.setString(6, "CUSTOM_DEFINEDATASET");
			
			prep.executeUpdate();
			prep.close();
			
			// Roles are copied from the existing SQL-query function. For example, roles R1 and R2
			// holding it produce two new t_role_func rows for the raw-SQL function.
			prep = conn.prepareStatement("select c_roleid,c_funcid from t_role_func where c_funcid=?");
			prep.setString(1, "CUSTOM_DEFINEDATASET_SQLQUERY");
			rs = prep.executeQuery();
			
			// The role ResultSet is still being iterated when this insert statement is prepared on
			// the same connection.
			prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			while(rs.next()){
				String roleId = rs.getString(1);
				prep.setString(1, roleId);
				prep.setString(2, "CUSTOM_DEFINEDATASET_RAWSQLQUERY");
				prep.addBatch();
			}
			
			// With no matching roles the batch is empty and nothing is inserted.
			prep.executeBatch();
			prep.close();
			rs.close();
			
			prep = conn.prepareStatement("delete from t_transformrule where c_transformid=?");
			prep.setString(1, "SYSTEM资源类型");
			prep.executeUpdate();
			prep.close();
			
			prep = conn.prepareStatement("update t_restree set c_restype=? where c_restype=?");
			prep.setString(1, "RAWSQL_BUSINESS_VIEW");
			prep.setString(2, "RAWTEXT_BUSINESS_VIEW");
			prep.executeUpdate();
			prep.close();
			
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
		}

		return false;
	}

	@Override
	public String getNewVersion() {
		return "2.0.93";
	}

}
