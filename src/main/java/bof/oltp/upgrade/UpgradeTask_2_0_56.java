/*
 * Creates two tables from UpgradeHelper DDL for the given DBType: t_publish_theme with c_id,
 * c_name, c_groupid and c_description, then t_publish_catalog with c_id, c_themeid and c_catid.
 * Each statement runs in order on its own Statement. A SQLException is logged and yields false,
 * and any table already created is kept.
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

public class UpgradeTask_2_0_56 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_56.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
		    Statement stmt = null;
			String sql="";
		
			// 创建表 "t_publish_theme"
			sql =UpgradeHelper.getCreateSQL(type, "t_publish_theme", new String[]{
					"c_id", 
					"c_name", 
					"c_groupid",
					"c_description", 
					
				},new ValueType[]{
				    ValueType.STRING,
				    ValueType.STRING,
				    ValueType.STRING,
				    ValueType.STRING,
				},new boolean[]{
					false,
					false,
					false,
					true,
				},new String[]{"c_id"});
			
			// The trailing commas in the array initialisers add no elements, so each array has
			// four entries. Only c_description is flagged true, and c_id alone is the key.
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
			
			// 创建表 "t_publish_catalog"
			sql =UpgradeHelper.getCreateSQL(type, "t_publish_catalog", new String[]{
					"c_id", 
					"c_themeid", 
					"c_catid", 
				},new ValueType[]{
				    ValueType.STRING,
                    ValueType.STRING,
                    ValueType.STRING,
				},new boolean[]{
                    false,
                    false,
                    false,
				},new String[]{"c_id"});
			
			// All three columns are flagged false and c_id is the only key, so the same c_themeid
			// and c_catid pair may appear under different ids.
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
			
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.57";
	}
}
