/*
 * On DB2, DB2_V9 and DB2_400 connections, this task widens a fixed list of text columns across
 * fifteen tables to CLOB(1000000000), issuing one ALTER per column. On any other DBType it changes
 * nothing but still reports success. A SQLException prints its stack trace and turns the result
 * into false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class UpgradeTask_2_0_48 extends UpgradeTask {
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// This type check is the only gate, so every other database type goes straight to
			// returning true.
			if (type == DBType.DB2 || type == DBType.DB2_V9 || type == DBType.DB2_400) {
				//Widen the clob columns on DB2
				changeClobLength(conn, "t_bizattr", "c_expression", "c_condition");
				changeClobLength(conn, "t_bizview", "c_viewdefine");
				changeClobLength(conn, "t_calcfield", "c_fieldexp", "c_condition");
				changeClobLength(conn, "t_exceltemplate", "c_exceltemplate", "c_exceldefine");
				changeClobLength(conn, "t_filter", "c_filterexp");
				changeClobLength(conn, "t_jumprule", "c_matcher", "c_display", "c_action");
				changeClobLength(conn, "t_parameter", "c_standby", "c_default", "c_compdefine", "c_root");
				changeClobLength(conn, "t_portal", "c_content");
				changeClobLength(conn, "t_report", "c_content", "c_storedresult");
				changeClobLength(conn, "t_rowpermission", "c_expression");
				changeClobLength(conn, "t_scheduletask", "c_scheduletaskdefine");
				changeClobLength(conn, "t_tablelink", "c_expression");
				changeClobLength(conn, "t_tablelinkview", "c_viewdefine", "c_tablelist");
				changeClobLength(conn, "t_transformrule", "c_transformrule");
				changeClobLength(conn, "t_urllink", "c_url", "c_setting");
			}
			return true;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Each ALTER is built by string concatenation, so tableName and every column must be plain
	 * identifiers. One Statement serves all columns of a table. If any executeUpdate throws, the
	 * exception reaches doUpgrade, and the remaining calls are skipped.
	 */
	private void changeClobLength(Connection conn, String tableName, String ... columns) throws SQLException {
		Statement stat = conn.createStatement();
		for (String column : columns) {
			stat.executeUpdate("alter table " + tableName + " alter column " + column + " set data type CLOB(1000000000)");
		}
		stat.close();
	}
	
	@Override
	public String getNewVersion() {
		// This matches the suffix of the next task class, UpgradeTask_2_0_49.
		return "2.0.49";
	}
}
