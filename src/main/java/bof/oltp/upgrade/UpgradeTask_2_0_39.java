/*
 * Rebuilds t_dbfunction, then adds a DB_FUNCTIONS node to t_restree, an IMPORTFUNCTION entry in
 * t_funclist, and a grant of it to ADMINS. The table is dropped first, so any rows it held are
 * lost. The create DDL comes from UpgradeHelper.getCreateSQL for the given DBType. After each
 * normal close, stmt and prep are set to null, so the finally block closes only what an exception
 * left open.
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

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_39 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_39.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		Statement stmt = null;
		PreparedStatement prep = null;
		try {
			stmt = conn.createStatement();
			try {
				// Dropping before the create lets the create succeed on a rerun. When the table is
				// missing, the drop throws and the exception is ignored.
				stmt.executeUpdate("drop table t_dbfunction");
			} catch (Exception ex) {
			}
			// The boolean array pairs with the column names by position: false for c_id and
			// c_funcname, true for the other four. c_id is passed as the key column.
			String sql = UpgradeHelper.getCreateSQL(type, "t_dbfunction", new String[] {
					"c_id", "c_dbtype", "c_funcname", "c_funckind",
					"c_funcform", "c_funcdesc" }, new ValueType[] { ValueType.STRING,
					ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING }, 
				new boolean[]{false, true, false, true, true, true},
				new String[]{"c_id"});
			stmt.executeUpdate(sql);
			stmt.close();
			stmt = null;
			// 增加元数据树
			prep = conn.prepareStatement("insert into t_restree(c_resid,c_resname,c_resalias,c_pid,c_restype,c_order,c_perm,c_resdesc,c_created,c_lastmodified) values(?,?,?,?,?,?,?,?,?,?)");
			prep.setString(1, "DB_FUNCTIONS");
			prep.setString(2, "数据库函数");
			prep.setString(3, "数据库函数");
			// setString with null stores SQL NULL in c_pid.
			prep.setString(4, null);
			prep.setString(5, "DB_FUNCTIONS");
			prep.setInt(6, 780);
			prep.setString(7, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Permissions inherited=\"true\" user=\"ADMIN\" version=\"1.0\"/>");
			prep.setString(8, "数据库函数");
			// Both timestamps take the current time, read separately, so they can differ slightly.
			prep.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
			prep.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			prep.executeUpdate();
			prep.close();
			// 增加功能列表
			prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc) values(?,?,?,?)");
			prep.setString(1, "IMPORTFUNCTION");
			prep.setString(2, "导入函数");
			prep.setString(3, "导入函数");
			prep.setString(4, "导入函数");
			prep.addBatch();
			prep.executeBatch();
			prep.close();
			// 增加角色功能关系
			prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			prep.setString(1, "ADMINS");
			prep.setString(2, "IMPORTFUNCTION");
			prep.addBatch();
			prep.executeBatch();
			prep.close();
			// Clearing prep here keeps the finally block from closing it a second time.
			prep = null;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		} finally {
			try{
				if (prep != null)
					prep.close();
			}catch(SQLException e){
				
			}
			try{
				if (stmt != null)
					stmt.close();
			}catch(SQLException e){
				
			}
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "2.0.40";
	}

}
