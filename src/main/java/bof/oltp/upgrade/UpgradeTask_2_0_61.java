/*
 * Registers three new function entries in t_funclist and grants them to the ADMINS role in
 * t_role_func. It then rewrites existing t_funclist rows one column at a time through doUpdate,
 * which opens and closes its own statement on the shared connection. Any SQLException stops the
 * remaining steps, is logged, and makes the method return false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_61 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_61.class);

	public boolean doUpgrade(Connection conn, DBType dbType) {
		try {
			// One prepared insert is reused for three rows. Each block sets all six parameters and
			// queues them with addBatch, and executeBatch sends the three rows together.
			PreparedStatement prep = conn
					.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_sysid, c_pfuncid) values(?,?,?,?,?,?)");
			prep.setString(1, "MANAGE_TOOLKIT_EXPORTSYSTEMLOG");
			prep.setString(2, "导出系统日志");
			prep.setString(3, "导出系统日志");
			prep.setString(4, "导出系统日志");
			prep.setString(5, "DEFAULT_SYS");
			prep.setString(6, "MANAGE_TOOLKIT");
			prep.addBatch();
			prep.setString(1, "MANAGE_TOOLKIT_CLEARCACHE");
			prep.setString(2, "清空缓存");
			prep.setString(3, "清空缓存");
			prep.setString(4, "清空缓存");
			prep.setString(5, "DEFAULT_SYS");
			prep.setString(6, "MANAGE_TOOLKIT");
			prep.addBatch();
			prep.setString(1, "DASHBOARD");
			prep.setString(2, "仪表盘");
			prep.setString(3, "仪表盘");
			prep.setString(4, "仪表盘");
			prep.setString(5, "DEFAULT_SYS");
			// DASHBOARD is stored with a null c_pfuncid, so unlike the two toolkit entries it has
			// no parent id.
			prep.setString(6, null);
			prep.addBatch();
			prep.executeBatch();
			prep.close();

			// The grants are queued only after the function rows' batch has run, so each c_funcid
			// granted here already exists in t_funclist.
			prep = conn
					.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			prep.setString(1, "ADMINS");
			prep.setString(2, "MANAGE_TOOLKIT_EXPORTSYSTEMLOG");
			prep.addBatch();
			prep.setString(1, "ADMINS");
			prep.setString(2, "MANAGE_TOOLKIT_CLEARCACHE");
			prep.addBatch();
			prep.setString(1, "ADMINS");
			prep.setString(2, "DASHBOARD");
			prep.addBatch();
			prep.executeBatch();
			prep.close();

			// These three entries get the parent id "tempParentIdNotExists" in place of their
			// current c_pfuncid.
			doUpdate(conn, "CUSTOM_DEFINEDATASET_MULTIDIMENSIONQUERY",
					"t_funclist", "c_pfuncid", "tempParentIdNotExists");
			doUpdate(conn, "CUSTOM_DISPLAYCUSTOM_MULTIDIMENSIONREPORT",
					"t_funclist", "c_pfuncid", "tempParentIdNotExists");
			doUpdate(conn, "MANAGE_METADATAANALYSIS", "t_funclist", "c_pfuncid",
					"tempParentIdNotExists");

			// Each entry's name, alias and description are set to one label through three separate
			// updates. Here the label ends with a space, unlike the label written for
			// CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT below.
			doUpdate(conn, "BROWSE_FLEXIBLEREPORT", "t_funclist", "c_funcname",
					"灵活分析 ");
			doUpdate(conn, "BROWSE_FLEXIBLEREPORT", "t_funclist", "c_funcalias",
					"灵活分析 ");
			doUpdate(conn, "BROWSE_FLEXIBLEREPORT", "t_funclist", "c_funcdesc",
					"灵活分析 ");

			doUpdate(conn, "CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT", "t_funclist",
					"c_funcname", "灵活分析");
			doUpdate(conn, "CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT", "t_funclist",
					"c_funcalias", "灵活分析");
			doUpdate(conn, "CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT", "t_funclist",
					"c_funcdesc", "灵活分析");

			doUpdate(conn, "MANAGE_TOOLKIT_DELETEOPERATIONLOG", "t_funclist",
					"c_funcname", "删除操作日志");
			doUpdate(conn, "MANAGE_TOOLKIT_DELETEOPERATIONLOG", "t_funclist",
					"c_funcalias", "删除操作日志");
			doUpdate(conn, "MANAGE_TOOLKIT_DELETEOPERATIONLOG", "t_funclist",
					"c_funcdesc", "删除操作日志");

			doUpdate(conn, "MANAGE_TOOLKIT_VIEWOPERATIONLOG", "t_funclist",
					"c_funcname", "查看操作日志");
			doUpdate(conn, "MANAGE_TOOLKIT_VIEWOPERATIONLOG", "t_funclist",
					"c_funcalias", "查看操作日志");
			doUpdate(conn, "MANAGE_TOOLKIT_VIEWOPERATIONLOG", "t_funclist",
					"c_funcdesc", "查看操作日志");

			doUpdate(conn, "MANAGE_TOOLKIT_EXPORTRESOURCE", "t_funclist",
					"c_funcname", "导出资源");
			doUpdate(conn, "MANAGE_TOOLKIT_EXPORTRESOURCE", "t_funclist",
					"c_funcalias", "导出资源");
			doUpdate(conn, "MANAGE_TOOLKIT_EXPORTRESOURCE", "t_funclist",
					"c_funcdesc", "导出资源");

			doUpdate(conn, "MANAGE_TOOLKIT_IMPORTRESOURCE", "t_funclist",
					"c_funcname", "导入资源");
			doUpdate(conn, "MANAGE_TOOLKIT_IMPORTRESOURCE", "t_funclist",
					"c_funcalias", "导入资源");
			doUpdate(conn, "MANAGE_TOOLKIT_IMPORTRESOURCE", "t_funclist",
					"c_funcdesc", "导入资源");

			doUpdate(conn, "MANAGE_TOOLKIT_REPOSITORYBACKUP", "t_funclist",
					"c_funcname", "备份知识库");
			doUpdate(conn, "MANAGE_TOOLKIT_REPOSITORYBACKUP", "t_funclist",
					"c_funcalias", "备份知识库");
			doUpdate(conn, "MANAGE_TOOLKIT_REPOSITORYBACKUP", "t_funclist",
					"c_funcdesc", "备份知识库");

			doUpdate(conn, "MANAGE_TOOLKIT_REPOSITORYRESTORE", "t_funclist",
					"c_funcname", "恢复知识库");
			doUpdate(conn, "MANAGE_TOOLKIT_REPOSITORYRESTORE", "t_funclist",
					"c_funcalias", "恢复知识库");
			doUpdate(conn, "MANAGE_TOOLKIT_REPOSITORYRESTORE", "t_funclist",
					"c_funcdesc", "恢复知识库");

			doUpdate(conn, "MANAGE_TOOLKIT_IMPORTDATABASEFUNCTION",
					"t_funclist", "c_funcname", "导入数据库函数");
			doUpdate(conn, "MANAGE_TOOLKIT_IMPORTDATABASEFUNCTION",
					"t_funclist", "c_funcalias", "导入数据库函数");
			doUpdate(conn, "MANAGE_TOOLKIT_IMPORTDATABASEFUNCTION",
					"t_funclist", "c_funcdesc", "导入数据库函数");

			prep.close();
			// Reached only when every insert and update finished without an SQLException.
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
	}

	/**
	 * Table and column names are concatenated into the SQL text, while the value and function id
	 * are bound parameters, so tableName and colName must be plain identifiers; every caller here
	 * passes literals. An id that matches no row updates nothing and raises no error, and every
	 * row with a matching id is updated.
	 */
	private void doUpdate(Connection conn, String funcId, String tableName,
			String colName, String value) throws SQLException {
		PreparedStatement prep = conn.prepareStatement("update " + tableName
				+ " set " + colName + "=? where c_funcid=?");
		prep.setString(1, value);
		prep.setString(2, funcId);
		prep.executeUpdate();
		prep.close();
	}

	/**
	 * Version the repository reaches after this task, one step past the 2.0.61 in the class name.
	 */
	public String getNewVersion() {
		return "2.0.62";
	}
}
