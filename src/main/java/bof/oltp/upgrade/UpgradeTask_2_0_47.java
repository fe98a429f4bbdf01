/*
 * Creates t_datatype_para, fills it with one default row per data type, and adds a
 * DATATYPE_REF_PARAM node under ADVANCED_SECURITY in t_restree. The inserts need the table, so the
 * create runs first on the same connection. c_name is the key column, so the six seed rows use
 * distinct names. A failure at any point is logged and returns false, and this method does not
 * undo the steps that already ran.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeHelper;
import bof.repository.UpgradeTask;
import bof.util.DBType;
import bof.util.ValueType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * 数据库升级：新增数据类型参数关联关系表
 */
public class UpgradeTask_2_0_47 extends UpgradeTask {
	/**
	 * logger
	 */
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_47.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// T_DATATYPE_PARA
			String sql = UpgradeHelper.getCreateSQL(type, "t_datatype_para",
					new String[] { "c_name", "c_type", "c_paramid",
							"c_operation" }, new ValueType[] {
							ValueType.STRING, ValueType.STRING,
							ValueType.STRING, ValueType.STRING }, new boolean[] {
							false, false, true, true }, 
							new String[]{"c_name"});
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
			// 初始化 数据类型-默认值 关联表
			PreparedStatement prep = conn .prepareStatement("insert into t_datatype_para(c_name, c_type, c_paramid, c_operation)"+ "values(?, ?, ?, ?)");
			// Six rows are inserted one executeUpdate at a time, for DOUBLE, DATE, DATETIME, TIME,
			// INTEGER and STRING. Each row has an empty c_paramid and = as c_operation. Only the
			// first two parameters change between rows.
			prep.setString(1, "<浮点型-默认值>");
			prep.setString(2, "DOUBLE");
			prep.setString(3, "");
			prep.setString(4, "=");
			prep.executeUpdate();
			prep.setString(1, "<日期-默认值>");
			prep.setString(2, "DATE");
			prep.setString(3, "");
			prep.setString(4, "=");
			prep.executeUpdate();
			prep.setString(1, "<日期时间-默认值>");
			prep.setString(2, "DATETIME");
			prep.setString(3, "");
			prep.setString(4, "=");
			prep.executeUpdate();
			prep.setString(1, "<时间-默认值>");
			prep.setString(2, "TIME");
			prep.setString(3, "");
			prep.setString(4, "=");
			prep.executeUpdate();
			prep.setString(1, "<整型-默认值>");
			prep.setString(2, "INTEGER");
			prep.setString(3, "");
			prep.setString(4, "=");
			prep.executeUpdate();
			prep.setString(1, "<字符串-默认值>");
			prep.setString(2, "STRING");
			prep.setString(3, "");
			prep.setString(4, "=");
			prep.executeUpdate();
			// The seed statement is closed before prep is reassigned to the resource-tree insert.
			prep.close();
			// 增加元数据树
			prep = conn .prepareStatement("insert into t_restree(c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_perm, c_resdesc,c_created,c_lastmodified)"+ "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			prep.setString(1, "DATATYPE_REF_PARAM");
			prep.setString(2, "数据类型关联参数");
			prep.setString(3, "数据类型关联参数");
			// Unlike the DB_FUNCTIONS node, this node has a parent, ADVANCED_SECURITY. Its
			// permission XML sets inherited to false with role ADMINS.
			prep.setString(4, "ADVANCED_SECURITY");
			prep.setString(5, "DATATYPE_REF_PARAM");
			prep.setInt(6, 400);
			prep.setString(7, "<Permissions inherited=\"false\" role=\"ADMINS\"/>");
			prep.setString(8, "数据类型关联参数");
			// Created and last-modified times come from two separate clock reads.
			prep.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
			prep.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			prep.executeUpdate();
			prep.close();
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "2.0.48";
	}

}
