/*
 * Adds a SYSTEM_FUNCTIONS folder to t_restree and rearranges the function folders. All nodes that
 * were under FUNCTIONS move under SYSTEM_FUNCTIONS, and then DB_FUNCTIONS and SYSTEM_FUNCTIONS are
 * both placed under FUNCTIONS. The new node is inserted with a null parent so that the bulk move
 * in step 2 cannot select it. If it were created under FUNCTIONS, step 2 would make it its own
 * parent. If DB_FUNCTIONS was already under FUNCTIONS, step 2 moves it and the DB_FUNCTIONS update
 * moves it back.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_59 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_59.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// 1.创建系统函数节点
			PreparedStatement prep = conn
					.prepareStatement("insert into t_restree(c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_perm, c_resdesc,c_created,c_lastmodified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			prep.setString(1, "SYSTEM_FUNCTIONS");
			prep.setString(2, "系统函数");
			prep.setString(3, "系统函数");
			prep.setString(4, null);
			prep.setString(5, "SYSTEM_FUNCTIONS");
			prep.setInt(6, 770);
			prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\"/>");
			prep.setString(8, "系统函数");
			// Each timestamp calls currentTimeMillis separately, so the created and last-modified
			// values can differ slightly.
			prep.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
			prep.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			prep.executeUpdate();
			prep.close();

			// 2.把原来FUNCTIONS目录下的节点都移动到SYSTEM_FUNCTIONS目录下
			prep = conn
					.prepareStatement("update t_restree set c_pid='SYSTEM_FUNCTIONS' where c_pid='FUNCTIONS'");
			prep.executeUpdate();
			prep.close();

			// 3.把DB_FUNCTIONS和SYSTEM_FUNCTIONS目录放到FUNCTIONS目录下
			prep = conn
					.prepareStatement("update t_restree set c_pid='FUNCTIONS' where c_resid='DB_FUNCTIONS'");
			prep.executeUpdate();
			prep.close();

			prep = conn
					.prepareStatement("update t_restree set c_pid='FUNCTIONS' where c_resid='SYSTEM_FUNCTIONS'");
			prep.executeUpdate();
			prep.close();

			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
	}

	/**
	 * This task reports 2.0.60, one step past its class-name suffix.
	 */
	@Override
	public String getNewVersion() {
		return "2.0.60";
	}
}
