/*
 * Replaces function id RAWTEXTQUERY with CUSTOM_DEFINEDATASET_RAWSQLQUERY in t_role_func. Roles
 * holding RAWTEXTQUERY are read first, and for each one a count query decides whether it already
 * holds the new id. Roles that do have their RAWTEXTQUERY row deleted through one batch; the
 * others have it renamed through a second batch. This way a role does not gain a second row for
 * the new id. The delete batch runs before the update batch, and any SQLException is logged and
 * returns false.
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
 * Upgrade module 'bof.oltp' to version 2.0.77
 * 
 *
 */
public class UpgradeTask_2_0_76 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_76.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see bof.repository.UpgradeTask#doUpgrade(java.sql.Connection,
	 * bof.util.DBType)
	 */
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			Statement stmt = null;
			ResultSet rs = null;
			PreparedStatement prep = null;
			PreparedStatement prep2 = null;
			stmt = conn.createStatement();
			
			// Without distinct, a role that has RAWTEXTQUERY in two rows is listed, checked and
			// queued twice.
			String sql = "select c_roleid from t_role_func where c_funcid = 'RAWTEXTQUERY'";
			rs = stmt.executeQuery(sql);
			List<String> roleList = new ArrayList<String>();
			while(rs.next()){
				String roleId = rs.getString(1);
				roleList.add(roleId);
			}
			rs.close();
			stmt.close();
			
			prep = conn.prepareStatement("delete from t_role_func where c_funcid = 'RAWTEXTQUERY' and c_roleid=?");
			prep2 = conn.prepareStatement("update t_role_func set c_funcid=? where c_funcid=? and c_roleid=?");
			for(String roleId:roleList){
				PreparedStatement prep3 = conn.prepareStatement("select count(*) from t_role_func where c_funcid = ? and c_roleid = ?");
				prep3.setString(1, "CUSTOM_DEFINEDATASET_RAWSQLQUERY");
				prep3.setString(2, roleId);
				rs = prep3.executeQuery();
				rs.next();
				int num = rs.getInt(1);
				rs.close();
				prep3.close();
				// Example: role R holds both ids, so the count is 1 and its RAWTEXTQUERY row is
				// deleted. Role S holds only RAWTEXTQUERY, so the count is 0 and its row is
				// updated to the new id.
				if(num>0){
					//have rawsqlquery
					prep.setString(1, roleId);
					prep.addBatch();
				}else{
					prep2.setString(1, "CUSTOM_DEFINEDATASET_RAWSQLQUERY");
					prep2.setString(2, "RAWTEXTQUERY");
					prep2.setString(3, roleId);
					prep2.addBatch();
				}
			}
			// Every count was taken before either batch runs, so neither batch changes the
			// decisions made for the other.
			prep.executeBatch();
			prep.close();
			prep2.executeBatch();
			prep2.close();
		} catch (SQLException e) {
			log.error("Error",e);
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see bof.repository.UpgradeTask#getNewVersion()
	 */
	@Override
	public String getNewVersion() {
		return "2.0.77";
	}

}
