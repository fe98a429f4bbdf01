/*
 * Upgrade step that creates the favourites table t_myfavorite when it is missing and leaves an
 * existing one alone. A failing count query is taken as "table missing", and the CREATE comes from
 * UpgradeHelper for the database type. Any SQLException is logged and returns false; the version
 * reached is 2.0.67.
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
 * 创建收藏夹表 t_myfavorite（实体 MyfavoriteNode：c_pid 为上级收藏节点，c_resid 为收藏的资源树节点），已有该表时不动。
 */
public class UpgradeTask_2_0_66 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_2_0_66.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			boolean find = false;
			Statement stmt = conn.createStatement();
			try {
				stmt.executeQuery("select count(*) from t_myfavorite").close();
				find = true;
			} catch (SQLException ex) {
				//ignore
			}
			stmt.close();

			if (!find) {
				// Eleven parallel columns: c_id is the only key and the only one flagged false.
				// c_order is INTEGER, c_created and c_lastmodified are DATETIME, and the rest are
				// STRING, including c_pid and c_resid.
				String sql = UpgradeHelper.getCreateSQL(type, "t_myfavorite", new String[]{
						"c_id", "c_name", "c_alias", "c_desc", "c_type", "c_userid", "c_order", "c_pid", "c_resid",
						"c_created", "c_lastmodified"
					}, new ValueType[]{
						ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
						ValueType.STRING, ValueType.INTEGER, ValueType.STRING, ValueType.STRING, ValueType.DATETIME,
						ValueType.DATETIME
					}, new boolean[]{
						false, true, true, true, true, true, true, true, true, true, true
					}, new String[]{"c_id"});
				log.debug(sql);
				stmt = conn.createStatement();
				stmt.executeUpdate(sql);
				stmt.close();
			}
			// True also when the table already existed, so the step can run again safely.
			return true;
		} catch (SQLException e) {
			log.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		return "2.0.67";
	}

}
