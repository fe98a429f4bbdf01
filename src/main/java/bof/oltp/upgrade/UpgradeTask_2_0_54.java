/*
 * Upgrade step that creates the user configuration table t_userconfig when it is missing and
 * leaves an existing one alone. A failing count query is read as "table missing". The CREATE comes
 * from UpgradeHelper for the database type, and any SQLException is logged and returns false; the
 * version reached is 2.0.54.2.1.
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
 * 创建用户配置表 t_userconfig（实体 UserConfig），已有该表时不动。
 */
public class UpgradeTask_2_0_54 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_54.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			boolean find = false;
			Statement stmt = conn.createStatement();
			try {
				stmt.executeQuery("select count(*) from t_userconfig").close();
				find = true;
			} catch (SQLException ex) {
				//ignore
			}
			stmt.close();

			if (!find) {
				// Per-column arrays: c_userid and c_key are STRING with the flag false and
				// together form the key, with c_key first; c_value is STRING and c_long is ASCII.
				String sql = UpgradeHelper.getCreateSQL(type, "t_userconfig", new String[]{
						"c_userid", "c_key", "c_value", "c_long"
					}, new ValueType[]{
						ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.ASCII
					}, new boolean[]{
						false, false, true, true
					}, new String[]{"c_key", "c_userid"});
				log.debug(sql);
				stmt = conn.createStatement();
				stmt.executeUpdate(sql);
				stmt.close();
			}
			// Also true when the table already existed, so a repeated run changes nothing.
			return true;
		} catch (SQLException e) {
			log.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.54.2.1";
	}

}
