/*
 * Replaces the c_audit table with t_audit: the old table is dropped first, then the new one is
 * created through UpgradeHelper on the same Statement. If the drop throws, for instance because
 * c_audit is absent, the create is skipped and the task returns false.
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

public class UpgradeTask_2_0_23 extends UpgradeTask {
	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_23.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			Statement stmt = conn.createStatement();
			String sql;

			// 删除c_audit表
			sql = "drop table c_audit";
			stmt.executeUpdate(sql);

			// 创建t_audit
			sql = UpgradeHelper.getCreateSQL(type,
				"t_audit",
				new String[] {
					"c_id",
					"c_impuser",
					"c_resid",
					"c_impdate",
					"c_auditdate",
					"c_audituser",
					"c_status"},
				new ValueType[] {
					ValueType.STRING,
					ValueType.STRING,
					ValueType.STRING,
					ValueType.DATETIME,
					ValueType.DATETIME,
					ValueType.STRING,
					ValueType.STRING },
				new boolean[] { false, true, true, true, true, true, true }, new String[] { "c_id" });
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
		return "2.0.24";
	}
}
