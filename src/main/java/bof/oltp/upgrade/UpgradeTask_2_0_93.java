/*
 * Sets c_resname, c_resalias and c_resdesc of the t_restree node ROW_PERMISSION to one fixed
 * label. This happens only while c_resname still holds a specific earlier label, so a node already
 * renamed or otherwise edited is left alone.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_93 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_93.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		PreparedStatement ps = null;
		try {
			String sql = " update t_restree set c_resname = ?, c_resalias = ?, c_resdesc = ? where c_resid = ? and c_resname = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, "数据权限");
			ps.setString(2, "数据权限");
			ps.setString(3, "数据权限");
			ps.setString(4, "ROW_PERMISSION");
			ps.setString(5, "数据行权限");
			ps.executeUpdate();
			return true;
		}catch(SQLException e){
			log.error("Error",e);
			return false;
		} finally {
			try {
				if(ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.94";
	}

}
