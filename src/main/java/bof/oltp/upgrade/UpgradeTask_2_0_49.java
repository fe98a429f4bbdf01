/*
 * Creates the t_maparea table from UpgradeHelper's DDL, then inserts a MAPAREA_MANAGE node into
 * t_restree under ADVANCED_SECURITY, with permission XML naming the ADMINS role. Both steps share
 * one try block, so a SQLException in either prints the trace and returns false. The table is
 * created first and is not dropped here if the insert fails.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeHelper;
import bof.repository.UpgradeTask;
import bof.util.DBType;
import bof.util.ValueType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class UpgradeTask_2_0_49  extends UpgradeTask{
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			//Create table
			String sql = UpgradeHelper.getCreateSQL(type, "t_maparea", new String[]{
					"c_id", "c_title", "c_parentid", "c_swf", "c_width", "c_height"
					}, new ValueType[]{
					ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.DOUBLE, ValueType.DOUBLE
					}, new boolean[]{
					false, false, false, true, false, false
					}, new String[]{"c_id"});
			// The DDL defines six columns, with c_swf the only one flagged true in the boolean
			// array and c_id as the key. It runs on its own Statement, which is closed before the
			// insert is prepared.
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
			//Add function and assign to admins
			PreparedStatement prep = conn.prepareStatement("insert into t_restree(c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_perm, c_resdesc,c_created,c_lastmodified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			prep.setString(1, "MAPAREA_MANAGE");
			prep.setString(2, "地图区域设置");
			prep.setString(3, "地图区域设置");
			prep.setString(4, "ADVANCED_SECURITY");
			prep.setString(5, "MAPAREA_MANAGE");
			// Order 0 and the permission string are stored exactly as written.
			prep.setInt(6, 0);
			prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\"/>");
			prep.setString(8, "地图区域设置");
			// Each timestamp calls currentTimeMillis separately, so c_created and c_lastmodified
			// can differ slightly.
			prep.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
			prep.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			prep.executeUpdate();
			prep.close();
			return true;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	@Override
	public String getNewVersion() {
		return "2.0.50";
	}
}
