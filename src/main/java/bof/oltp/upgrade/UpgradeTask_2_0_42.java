/*
 * Moves functions in t_funclist under new parents by setting c_pfuncid. One prepared statement is
 * reused for nine single-row updates: three under QUERYMANAGER, one under TOOLS, three under AUDIT
 * and two under REPORT. Each update runs immediately rather than in a batch, so an SQLException
 * partway through leaves the earlier moves executed. An id that matches no row is skipped without
 * error.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_42 extends UpgradeTask {
	/**
	 * logger
	 */
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_42.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			PreparedStatement prefStmt = conn.prepareStatement("update t_funclist set c_pfuncid = ? where c_funcid = ?");
			// 可视化查询移到查询管理下
			prefStmt.setString(1, "QUERYMANAGER");
			prefStmt.setString(2, "BIZVIEWMANAGER");
			prefStmt.executeUpdate();
			// 增加 存储过程查询 SQL查询
			prefStmt.setString(1, "QUERYMANAGER");
			prefStmt.setString(2, "PROCQUERY");
			prefStmt.executeUpdate();
			prefStmt.setString(1, "QUERYMANAGER");
			prefStmt.setString(2, "TEXTQUERY");
			prefStmt.executeUpdate();
			// 增加“工具”下的“导入导出”权限
			prefStmt.setString(1, "TOOLS");
			prefStmt.setString(2, "IMPORT_EXPORT");
			prefStmt.executeUpdate();
			// 增加“审计”下的“豁免审计”、“查询审计”、“导入审计”权限
			prefStmt.setString(1, "AUDIT");
			prefStmt.setString(2, "AVOIDAUDIT");
			prefStmt.executeUpdate();
			prefStmt.setString(1, "AUDIT");
			prefStmt.setString(2, "QUERYAUDIT");
			prefStmt.executeUpdate();
			prefStmt.setString(1, "AUDIT");
			prefStmt.setString(2, "IMPORTAUDIT");
			prefStmt.executeUpdate();
			// 增加报表下的导出和Excel分析权限
			prefStmt.setString(1, "REPORT");
			prefStmt.setString(2, "REPORTEXPORT");
			prefStmt.executeUpdate();
			prefStmt.setString(1, "REPORT");
			prefStmt.setString(2, "REPORTANALYZE");
			prefStmt.executeUpdate();
			prefStmt.close();
		} catch (SQLException e) {
			// The message names the package and the target version from getNewVersion().
			log.error("Upgrade module2.0.42 '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "2.0.43";
	}

}
