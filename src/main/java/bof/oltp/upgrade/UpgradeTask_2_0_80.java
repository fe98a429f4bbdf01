/*
 * Registers function CUSTOM_DEFINEDATASET_TEMPTABLE in t_funclist under parent
 * CUSTOM_DEFINEDATASET and system DEFAULT_SYS, and grants it to role ADMINS in t_role_func. It
 * then adds integer column c_isbuildsql to t_calcfield and sets it to 1 on every existing row. The
 * steps run in this order with no existence checks, so each insert requires that its row is not
 * present yet. The first SQLException is logged and returns false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeHelper;
import bof.repository.UpgradeTask;
import bof.util.DBType;
import bof.util.ValueType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Upgrade module 'bof.oltp' to version 2.0.81
 * 
 *
 */
public class UpgradeTask_2_0_80 extends UpgradeTask {
	private static final Logger log = Logger
    .getLogger(UpgradeTask_2_0_80.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see bof.repository.UpgradeTask#doUpgrade(java.sql.Connection,
	 * bof.util.DBType)
	 */
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			PreparedStatement prep = null;
			ResultSet rs = null;
			
			// The six parameters follow the column list order; positions 2, 4 and 5 carry the
			// display name, alias and description text.
			prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname,c_sysid,c_funcalias,c_funcdesc,c_pfuncid) values(?,?,?,?,?,?)");
			prep.setString(1, "CUSTOM_DEFINEDATASET_TEMPTABLE");
			prep.setString(2, "1_临时表");
			prep.setString(3, "DEFAULT_SYS");
			prep.setString(4, "临时表");
			prep.setString(5, "创建临时表");
			prep.setString(6, "CUSTOM_DEFINEDATASET");
			prep.executeUpdate();
			
			// The grant refers to the function id inserted just above, so it must come after that
			// insert.
			prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			prep.setString(1, "ADMINS");
			prep.setString(2, "CUSTOM_DEFINEDATASET_TEMPTABLE");
			prep.executeUpdate();
			
			Statement stat = conn.createStatement();
			String sql = UpgradeHelper.getAddColumnSQL(type, "t_calcfield", "c_isbuildsql", ValueType.INTEGER, true);
			stat.executeUpdate(sql);
			
			// This must run after the add-column statement, and it sets 1 on every row that
			// existed in t_calcfield before the upgrade.
			prep = conn.prepareStatement("update t_calcfield set c_isbuildsql=1");
			prep.executeUpdate();
			stat.close();
			prep.close();
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see bof.repository.UpgradeTask#getNewVersion()
	 */
	@Override
	public String getNewVersion() {
		return "2.0.81";
	}

}
