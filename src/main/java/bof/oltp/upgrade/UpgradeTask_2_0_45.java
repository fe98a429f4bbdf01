/*
 * Creates the t_bizattrpara table with four string columns and c_relationid as key. The
 * database-specific DDL comes from UpgradeHelper.getCreateSQL. No drop or existence check runs
 * before the create. Errors are logged and return false.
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
 * 数据库升级：新增业务属性参数关联关系表t_bizattrpara
 */
public class UpgradeTask_2_0_45 extends UpgradeTask{
	/**
	 * logger
	 */
	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_45.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type){
		try{
			// The boolean array pairs with the column names by position: false for the first
			// three, true for c_operation.
			String sql = UpgradeHelper.getCreateSQL(type, "t_bizattrpara", new String[]{
					"c_relationid","c_attrid","c_paramid","c_operation"}, new ValueType[]{
					ValueType.STRING,ValueType.STRING,ValueType.STRING,ValueType.STRING},
					new boolean[]{false, false, false, true},
					new String[]{"c_relationid"});
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
			
		}catch (SQLException e){
			log.error("Error", e);
			return false;
		}
		return true;
	}

	@Override
	public String getNewVersion(){
		return "2.0.46";
	}

}
