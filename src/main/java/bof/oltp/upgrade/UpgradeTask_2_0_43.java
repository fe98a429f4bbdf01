/*
 * Upgrade step that creates the user property table t_userproperty when it is missing and leaves
 * an existing one alone. Presence is probed with a count query, and the CREATE statement comes
 * from UpgradeHelper for the given database type. It returns true on success and false after
 * logging any SQLException; getNewVersion reports 2.0.44 as the version reached.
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
 * 创建用户属性表 t_userproperty（实体 UserProperty），已有该表时不动。
 */
public class UpgradeTask_2_0_43 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_43.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			boolean find = false;
			// A probe failure for any reason counts as "table missing"; if the cause was something
			// else, the CREATE then fails and the step returns false.
			Statement stmt = conn.createStatement();
			try {
				stmt.executeQuery("select count(*) from t_userproperty").close();
				find = true;
			} catch (SQLException ex) {
				//ignore
			}
			stmt.close();

			if (!find) {
				// The arrays are parallel per column: name, value type and a flag, followed by the
				// key columns. The flag is false only for c_userproid, the sole key, and
				// c_expression is ASCII while the rest are STRING.
				String sql = UpgradeHelper.getCreateSQL(type, "t_userproperty", new String[]{
						"c_userproid", "c_datasrcid", "c_userproname", "c_userproalias", "c_type", "c_expression",
						"c_userprodesc"
					}, new ValueType[]{
						ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
						ValueType.STRING, ValueType.ASCII, ValueType.STRING
					}, new boolean[]{
						false, true, true, true, true, true, true
					}, new String[]{"c_userproid"});
				log.debug(sql);
				stmt = conn.createStatement();
				stmt.executeUpdate(sql);
				stmt.close();
			}
			// Success whether the table was created now or already existed, so running the step
			// again is harmless.
			return true;
		} catch (SQLException e) {
			log.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		// Version reached after this step.
		return "2.0.44";
	}

}
