/*
 * On Oracle (ORACLE or ORACLE_OCI), recreates t_emptyclob as a global temporary table with a
 * single CLOB column. Every other database type returns true without touching the connection.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_70 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_70.class);

	public boolean doUpgrade(Connection conn, DBType dbType) {
		boolean isOracle = dbType == DBType.ORACLE
				|| dbType == DBType.ORACLE_OCI;

		// create t_emptyclob
		if (isOracle) {
			try {
				Statement stat = conn.createStatement();
				try {
					// A failed drop, such as when the table does not exist yet, is ignored so the
					// create below can still run.
					stat.executeUpdate("drop table t_emptyclob");
				} catch (SQLException ex) {
					// ignore
				}
				stat.executeUpdate("create global temporary table t_emptyclob(c_clob CLOB)");
				stat.close();
			} catch (SQLException e) {
				// Only a failure of the create, or of creating or closing the statement, ends the
				// task with false.
				log.error(e.getMessage(), e);
				return false;
			}
		}
		return true;
	}

	public String getNewVersion() {
		return "2.0.71";
	}
}
