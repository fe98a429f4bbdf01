/*
 * Rebuilds t_scheduletask from scratch by dropping it and recreating it with seven columns,
 * including c_nextruntime. Any stored schedule rows are lost. The drop must succeed, because
 * otherwise the SQLException skips the create and the task returns false.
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

public class UpgradeTask_2_0_25 extends UpgradeTask {
	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_25.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			Statement stmt = conn.createStatement();
			String sql;
			// 删除t_scheduletask
			stmt.executeUpdate("drop table t_scheduletask");
			// 创建t_scheduletask
			sql = UpgradeHelper.getCreateSQL(type,
				"t_scheduletask",
				new String[] {
					"c_scheduletaskid",
					"c_scheduletaskname",
					"c_scheduletaskalias",
					"c_scheduletaskstatus",
					"c_scheduletaskdefine",
					"c_scheduletaskdesc",
					"c_nextruntime" },
				new ValueType[] {
					ValueType.STRING,
					ValueType.STRING,
					ValueType.STRING,
					ValueType.STRING,
					ValueType.ASCII,
					ValueType.STRING,
					ValueType.DATETIME },
				new boolean[] { false, false, true, true, true, true, true }, new String[] { "c_scheduletaskid" });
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
		return "2.0.26";
	}

}
