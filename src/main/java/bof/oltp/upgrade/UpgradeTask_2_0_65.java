/*
 * Adds the function entry CUSTOM_COMMONSETTINGS_DATATYPEREFPARAM under parent
 * CUSTOM_COMMONSETTINGS in t_funclist, then grants it to ADMINS in t_role_func. Both inserts go
 * through one-row batches, and any SQLException is logged and makes the method return false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_65 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_65.class);

	public boolean doUpgrade(Connection conn, DBType dbType) {
		try {
			PreparedStatement prep = conn
					.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_sysid, c_pfuncid) values(?,?,?,?,?,?)");
			prep.setString(1, "CUSTOM_COMMONSETTINGS_DATATYPEREFPARAM");
			prep.setString(2, "数据类型关联参数");
			prep.setString(3, "数据类型关联参数");
			prep.setString(4, "数据类型关联参数");
			prep.setString(5, "DEFAULT_SYS");
			prep.setString(6, "CUSTOM_COMMONSETTINGS");
			prep.addBatch();
			prep.executeBatch();
			prep.close();

			// The grant runs after the function row has been inserted, so it refers to a c_funcid
			// that already exists.
			prep = conn
					.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			prep.setString(1, "ADMINS");
			prep.setString(2, "CUSTOM_COMMONSETTINGS_DATATYPEREFPARAM");
			prep.addBatch();

			prep.executeBatch();
			prep.close();
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
	}

	public String getNewVersion() {
		return "2.0.66";
	}
}
