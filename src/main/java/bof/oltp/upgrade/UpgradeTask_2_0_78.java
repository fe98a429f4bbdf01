/*
 * Creates table t_temptable with eight columns through UpgradeHelper.getCreateSQL. All columns are
 * STRING except c_sql, which uses ValueType.ASCII, and c_tableid is given in the final column-name
 * array. On DB2, DB2_V9 and DB2_400 it then alters c_sql to CLOB(1000000000) through
 * changeClobLength. An SQLException from either step is logged and returns false.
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
 * Upgrade module 'bof.oltp' to version 2.0.79
 * 
 *
 */
public class UpgradeTask_2_0_78 extends UpgradeTask {
	private static final Logger log = Logger
    .getLogger(UpgradeTask_2_0_78.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see bof.repository.UpgradeTask#doUpgrade(java.sql.Connection,
	 * bof.util.DBType)
	 */
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// 创建临时表
			String tableName = "t_temptable";
			Statement stat = conn.createStatement();

			// The arrays are parallel to the name array, with index i describing column i. For
			// example, c_tableid is STRING with flag false, and c_sql is ASCII with flag true.
			String sql = UpgradeHelper.getCreateSQL(type, tableName,
					new String[] { "c_tableid", "c_tablename", "c_tablealias",
							"c_dsid", "c_schema", "c_businessviewid",
							"c_businessviewtype", "c_sql" },
					new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING,
							ValueType.STRING, ValueType.STRING, ValueType.STRING,
							ValueType.STRING, ValueType.ASCII },
					new boolean[] { false, false, true, true, true, true, true, true },
					new String[]{"c_tableid"});

			log.debug(sql);
			stat.executeUpdate(sql);
			stat.close();

			// Only these three DB2 types get the alter; on other types c_sql keeps the type
			// getCreateSQL chose for ASCII.
			if ((type == DBType.DB2) || (type == DBType.DB2_V9)
					|| (type == DBType.DB2_400)) {
				changeClobLength(conn, tableName, "c_sql");
			}

		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
		return true;
	}

	/**
	 * Runs one alter statement per named column on a single Statement. Table and column names are
	 * concatenated straight into the SQL, so they must be plain identifiers, and an SQLException
	 * propagates to doUpgrade.
	 */
	private void changeClobLength(Connection conn, String tableName, String... columns)
			throws SQLException {
		Statement stat = conn.createStatement();
		for (String column : columns) {
			stat.executeUpdate("alter table " + tableName + " alter column " + column
					+ " set data type CLOB(1000000000)");
		}
		stat.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see bof.repository.UpgradeTask#getNewVersion()
	 */
	@Override
	public String getNewVersion() {
		return "2.0.79";
	}

}
