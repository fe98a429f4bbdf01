/*
 * Makes sure t_emptyclob exists. A probe query decides whether the table is there. Only when it is
 * missing and the database is ORACLE or ORACLE_OCI is the table created and given one row holding
 * an empty CLOB. On other database types a missing table stays missing, and the step still returns
 * true.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * 数据库升级
 * @desc 新增T_EMPTYCLOB全库共用的空CLOB对象标识表
 */
public class UpgradeTask_2_0_41 extends UpgradeTask {
	/**
	 * logger
	 */
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_41.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType dbType) {
		try {
			// 新增T_EMPTYCLOB全库共用的空CLOB对象标识表
			String sql = null;
			Statement stmt = null;
			boolean isTableExist = true;
			try {
				stmt = conn.createStatement();
				sql = "select * from t_emptyclob";
				// Any SQLException from this probe, not only one caused by a missing table, is
				// treated as the table being absent.
				stmt.executeQuery(sql);
			} catch (SQLException e) {
				isTableExist = false;
			} finally {
				try {
					if (stmt != null)
						stmt.close();
				} catch (SQLException e) {
				}
			}
			if (!isTableExist) {
				stmt = conn.createStatement();
				// empty_clob() is an Oracle function, so this branch is limited to the two Oracle
				// types.
				if (DBType.ORACLE == dbType || DBType.ORACLE_OCI == dbType) {
					sql = "create table t_emptyclob (c_clob CLOB)";
					log.debug(sql);
					stmt.executeUpdate(sql);
					sql = "insert into t_emptyclob values(empty_clob())";
					log.debug(sql);
					stmt.executeUpdate(sql);
				}
			}
			// stmt is either the probe statement, already closed, or the one created for the
			// create step. Closing a closed JDBC Statement has no effect.
			stmt.close();
		} catch (SQLException e) {
			log.error("Upgrade module" + "0.0.2" + " '"
					+ this.getClass().getPackage().getName() + "' to "
					+ getNewVersion() + " fail.", e);
			return false;
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "2.0.42";
	}

}
