/*
 * Inserts three report functions into t_funclist in one batch, then grants all three to every role
 * found in t_role. The grants refer to the new function ids, so the function batch runs first. Any
 * SQLException is logged and turns into false, and no rollback is issued in this method.
 * Statements that already ran stay executed.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_35 extends UpgradeTask{
	/**
	 * logger
	 */
	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_35.class);
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try{
			// 插入新功能
				PreparedStatement prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc) values(?,?,?,?)");
				prep.setString(1, "REPORT");
				prep.setString(2, "报表");
				prep.setString(3, "报表");
				prep.setString(4, "报表");
				prep.addBatch();
				prep.setString(1, "REPORTEXPORT");
				prep.setString(2, "导出");
				prep.setString(3, "导出");
				prep.setString(4, "导出报表数据");
				prep.addBatch();
				prep.setString(1, "REPORTANALYZE");
				prep.setString(2, "Excel分析");
				prep.setString(3, "Excel分析");
				prep.setString(4, "在Excel中分析");
				prep.addBatch();
				// All three function rows are sent together here, before any grant row is built.
				prep.executeBatch();
				prep.close();
				
				// 为所有角色授予以上功能的权限
				PreparedStatement prep2 = conn.prepareStatement("select c_roleid from t_role");
				ResultSet rs = prep2.executeQuery();
				// The prep variable is reused for the grant insert once the function statement is
				// closed.
				prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
				// Each role adds three rows to the batch, so 4 roles give 12 inserts. With no
				// roles the batch is empty and nothing is granted.
				while(rs.next()){
					String roleId = rs.getString(1);
					prep.setString(1, roleId);
					prep.setString(2, "REPORT");
					prep.addBatch();
					prep.setString(1, roleId);
					prep.setString(2, "REPORTEXPORT");
					prep.addBatch();
					prep.setString(1, roleId);
					prep.setString(2, "REPORTANALYZE");
					prep.addBatch();
				}
				prep.executeBatch();
				prep.close();
		}catch(SQLException e){
			log.error("Error",e);
			return false;
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "2.0.36";
	}

}
