/*
 * Adds six function resource rows to t_restree under the catalog_string parent, unless the first
 * of them is already there. doUpgrade first looks up that marker row. If it is missing, doUpgrade
 * batch-inserts one row per array entry through a single prepared statement. getNewVersion names
 * the version the module reaches. Any SQLException is logged and the method returns false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_96 extends UpgradeTask{
	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_96.class);

	public boolean doUpgrade(Connection conn, DBType type) {
		try{
			// Each entry pairs a function name with its description text. The name fills both the
			// name and alias columns, and with the "func_" prefix it becomes the row id, e.g.
			// "func_GetFDPickerDate".
			String[][] functions = {{"GetFDPickerFrequencyCaption", "获取频度日期参数的频度Caption，与频度日期参数配套使用。返回值为\"年, 半年, 季, 月, 旬, 周, 五日, 日\"中的一个，返回值示例\"月\"。\n参数1：频度日期参数的参数值[类型为\"字符串\"，格式为\"1997-06-30#MONTH#月\"]。"},
									{"GetFDPickerFrequencyValue", "获取频度日期参数的频度Value，与频度日期参数配套使用。返回值为\"YEAR, HALFYEAR, QUARTER, MONTH, TENDAYS, WEEK, FIVEDAYS, DAY\"中的一个，返回值示例\"MONTH\"。。\n参数1：频度日期参数的参数值[类型为\"字符串\"，格式为\"1997-06-30#MONTH#月\"]"},
									{"GetFDPickerDate", "获取频度日期参数的日期值，与频度日期参数配套使用。返回值示例\"1997-06-30\"。\n参数1：频度日期参数的参数值[类型为\"字符串\"，格式为\"1997-06-30#MONTH#月\"]"},
									{"GetFDPickerDay", "获取频度日期参数日期值中的日，与频度日期参数配套使用。返回值示例\"30\"。\n参数1：频度日期参数的参数值[类型为\"字符串\"，格式为\"1997-06-30#MONTH#月\"]"},
									{"GetFDPickerMonth", "获取频度日期参数日期值中的月，与频度日期参数配套使用。返回值示例\"06\"。\n参数1：频度日期参数的参数值[类型为\"字符串\"，格式为\"1997-06-30#MONTH#月\"]"},
									{"GetFDPickerYear", "获取频度日期参数日期值中的年，与频度日期参数配套使用。返回值示例\"1997\"。\n参数1：频度日期参数的参数值[类型为\"字符串\"，格式为\"1997-06-30#MONTH#月\"]"}};
			String prefix = "func_";
			PreparedStatement statement = null;
			String sql = null;
			
			// The first function's presence marks the upgrade as already applied
			String testId = prefix + functions[0][0];
			sql = "select c_resid from t_restree where c_resid=?";
			statement = conn.prepareStatement(sql);
			statement.setString(1, testId);
			ResultSet resultSet = statement.executeQuery();
			// No result row means the marker is absent, so the inserts still have to run.
			boolean notUpdated = !(resultSet.next());
			resultSet.close();
			
			if(notUpdated) {
				String pid = "catalog_string";
				String perm = "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>";
				sql = "insert into t_restree(c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_perm, c_resdesc, c_created, c_lastmodified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				// The select statement is closed before the variable is reused for the insert
				// statement.
				statement.close();
				statement = conn.prepareStatement(sql);
				for(String[] infos : functions) {
					statement.setString(1, prefix + infos[0]);
					statement.setString(2, infos[0]);
					statement.setString(3, infos[0]);
					statement.setString(4, pid);
					statement.setString(5, "FUNCTION");
					// Every row gets the same type, order value 10000 and permission XML; only id,
					// name, alias and description vary.
					statement.setInt(6, 10000);
					statement.setString(7, perm);
					statement.setString(8, infos[1]);
					// Created and last-modified each take a separate clock reading, so the two can
					// differ slightly.
					statement.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
					statement.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
					statement.addBatch();
				}
				statement.executeBatch();
			}
			// Closes whichever statement is current: the insert statement after an upgrade,
			// otherwise the select statement.
			statement.close();
			
			return true;
		}catch(SQLException e){
			log.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}
	}

	/**
	 * Version the module is at once this task succeeds.
	 */
	public String getNewVersion() {
		return "2.0.97";
	}

}
