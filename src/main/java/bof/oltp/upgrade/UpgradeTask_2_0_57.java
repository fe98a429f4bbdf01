/*
 * Adds nine function entries to t_funclist as a two-level tree with roots CUSTOM and MANAGER,
 * moves two existing entries under MANAGER, and grants each new entry to the ADMINS role.
 * doUpgrade runs these three steps in order on the caller's connection. The grant loop reads the
 * same funcs array as the insert, so a row added to the array is also granted. An SQLException is
 * logged and returned as false, and this method does not undo steps that already ran.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_57 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_57.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// Each row holds the values for the insert columns in order: id, name, alias,
			// description, system id and parent id. A null parent marks a root, and parents are
			// listed before their children.
			String[][] funcs = {
			{ "CUSTOM", "定制", "定制", "定制", "DEFAULT_SYS", null },
					{ "DISPLAYCUSTOM", "展现定制", "展现定制", "展现定制", "DEFAULT_SYS",
							"CUSTOM" },
					{ "DEFINEDATASET", "数据集定义", "数据集定义", "数据集定义", "DEFAULT_SYS",
							"CUSTOM" },
					{ "COMMONSETTINGS", "公共设置", "公共设置", "公共设置", "DEFAULT_SYS",
							"CUSTOM" },
					{ "PORTALMANAGER", "门户管理", "门户管理", "门户管理", "DEFAULT_SYS",
							"CUSTOM" },
					{ "CATALOGPUBLISH", "目录发布", "目录发布", "目录发布", "DEFAULT_SYS",
							"CUSTOM" },
					{ "MANAGER", "管理", "管理", "管理", "DEFAULT_SYS", null },
					{ "USERMANAGER", "用户管理", "用户管理", "用户管理", "DEFAULT_SYS",
							"MANAGER" },
					{ "METADATAANALYSIS", "元数据分析", "元数据分析", "元数据分析",
							"DEFAULT_SYS", "MANAGER" } };

			PreparedStatement prep = conn
					.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_sysid, c_pfuncid) values(?,?,?,?,?,?)");
			for (int i = 0; i < funcs.length; i++) {
				prep.setString(1, funcs[i][0]);
				prep.setString(2, funcs[i][1]);
				prep.setString(3, funcs[i][2]);
				prep.setString(4, funcs[i][3]);
				prep.setString(5, funcs[i][4]);
				prep.setString(6, funcs[i][5]);
				prep.addBatch();
			}

			prep.executeBatch();
			prep.close();

			// 更改Manage 下的 子菜单
			prep = conn
					.prepareStatement("update t_funclist set c_pfuncid = ? where c_funcid = ?");
			// The one update statement is reused with new parameters, so SYSTEMMANAGER and then
			// TOOLS are placed under MANAGER; if an id is not present, that update changes no
			// rows.
			prep.setString(1, "MANAGER");
			prep.setString(2, "SYSTEMMANAGER");
			prep.executeUpdate();

			prep.setString(1, "MANAGER");
			prep.setString(2, "TOOLS");
			prep.executeUpdate();
			prep.executeBatch();
			prep.close();

			// This grants every id in funcs to ADMINS, including the two roots.
			prep = conn
					.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			for (int i = 0; i < funcs.length; i++) {
				prep.setString(1, "ADMINS");
				prep.setString(2, funcs[i][0]);
				prep.addBatch();
			}

			prep.executeBatch();
			prep.close();
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
	}

	/**
	 * This task reports 2.0.58, one step past the 2_0_57 suffix in its class name.
	 */
	@Override
	public String getNewVersion() {
		return "2.0.58";
	}
}
