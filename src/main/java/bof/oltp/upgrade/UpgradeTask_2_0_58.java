/*
 * Replaces the nine function entries added by the previous task with a finer hierarchy whose ids
 * carry their path joined by underscores. It first deletes the old entries, then inserts the new
 * ones and grants them to ADMINS. Next it gives every role that holds an old coarse function the
 * matching new ones, and finally deletes those coarse functions. The mapping step must run before
 * the last delete, because doMapping finds roles by reading t_role_func rows for the old ids, and
 * those rows are removed by that delete. All helpers share the caller's connection and pass
 * SQLException up to doUpgrade, which logs it and returns false.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeTask;
import bof.util.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UpgradeTask_2_0_58 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_2_0_58.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// 1.删除过期的功能项
			deleteFunctions(conn, new String[] { "CUSTOM", "DISPLAYCUSTOM",
					"DEFINEDATASET", "COMMONSETTINGS", "PORTALMANAGER",
					"CATALOGPUBLISH", "MANAGER", "USERMANAGER",
					"METADATAANALYSIS" });

			// 2.增加新的功能
			String[][] funcs = {
			// 浏览
					{ "browse", "浏览" },
					{ "browse_flexibleReport", "灵活报表 " },
					{ "browse_flexibleReport_refresh", "刷新" },
					{ "browse_flexibleReport_save", "保存" },
					{ "browse_flexibleReport_saveAs", "另存为" },
					{ "browse_flexibleReport_graph", "图形" },
					{ "browse_flexibleReport_chooseFields", "添加/删除字段" },
					{ "browse_flexibleReport_chooseViewPanel", "视图" },
					{ "browse_flexibleReport_parameterSetting", "参数设置" },
					{ "browse_flexibleReport_summary", "分类汇总" },
					{ "browse_flexibleReport_analyzeInExcel", "在Excel中分析" },
					{ "browse_flexibleReport_export", "导出" },
					{ "browse_flexibleReport_print", "打印" },
					{ "browse_flexibleReport_gotoQuery", "定位业务查询" },
					{ "browse_flexibleReport_reportSetting", "报表设置" },
					{ "browse_flexibleReport_addToFavorite", "添加到收藏夹" },
					// 自定义
					{ "custom", "定制" },
					{ "custom_defineDataset", "数据集定义" },
					{ "custom_defineDataset_visualQuery", "可视化查询" },
					{ "custom_defineDataset_SqlQuery", "SQL查询" },
					{ "custom_defineDataset_procedureQuery", "存储过程查询" },
					{ "custom_defineDataset_multiDimensionQuery", "多维查询" },
					{ "custom_displayCustom", "展现定制" },
					{ "custom_displayCustom_flexibleReport", "灵活报表" },
					{ "custom_displayCustom_indicateReport", "指标报表" },
					{ "custom_displayCustom_freeReport", "自由报表" },
					{ "custom_displayCustom_multiDimensionReport", "多维报表" },
					{ "custom_displayCustom_webLink", "Web链接" },
					{ "custom_displayCustom_dashboard", "仪表" },
					{ "custom_commonSettings", "公共设置" },
					{ "custom_commonSettings_parameter", "参数" },
					{ "custom_commonSettings_reportMacro", "报表宏" },
					{ "custom_commonSettings_jumpRule", "跳转规则" },
					{ "custom_commonSettings_transformRule", "转换规则" },
					{ "custom_commonSettings_dataFormat", "数据格式" },
					{ "custom_commonSettings_regionalMap", "地图区域" },
					{ "custom_portalManager", "门户管理" },
					{ "custom_catalogPublish", "目录发布" },
					// 资源审核
					{ "resourceAudit", "资源审核" },
					{ "resourceAudit_queryAvoidAudit", "查询免审核" },
					{ "resourceAudit_importAudit", "导入审核" },
					{ "resourceAudit_queryAudit", "查询审核" },
					// 管理
					{ "manage", "管理" },
					{ "manage_userManagement", "用户管理" },
					{ "manage_systemManagement", "系统管理" },
					{ "manage_metadataAnalysis", "元数据分析" },
					{ "manage_toolkit", "工具" },
					{ "manage_toolkit_importResource", "资源导入" },
					{ "manage_toolkit_exportResource", "资源导出" },
					{ "manage_toolkit_repositoryBackup", "知识库备份" },
					{ "manage_toolkit_repositoryRestore", "知识库恢复" },
					{ "manage_toolkit_importDatabaseFunction", "数据库函数导入" },
					{ "manage_toolkit_viewOperationLog", "操作日志查看" },
					{ "manage_toolkit_deleteOperationLog", "操作日志删除" },
			};
			// addFunctions uppercases each id and derives its parent from the name, so the
			// underscores in these names become the tree: "browse_flexibleReport_refresh" becomes
			// BROWSE_FLEXIBLEREPORT_REFRESH with parent BROWSE_FLEXIBLEREPORT.
			addFunctions(conn, funcs);

			// 3.角色功能项映射
			Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
			ArrayList<String> tempList = new ArrayList<String>();

			// 3.1 资源审核
			tempList.add("resourceAudit");
			map.put("AUDIT", tempList);
			// A fresh list is created before each put because the map keeps the list reference.
			// Reusing one list would give every key the same growing set of ids.
			tempList = new ArrayList<String>();
			tempList.add("resourceAudit_queryAvoidAudit");
			map.put("AVOIDAUDIT", tempList);
			tempList = new ArrayList<String>();
			tempList.add("resourceAudit_importAudit");
			map.put("IMPORTAUDIT", tempList);
			tempList = new ArrayList<String>();
			tempList.add("resourceAudit_queryAudit");
			map.put("QUERYAUDIT", tempList);

			// 3.2 管理-工具-导入数据库函数
			tempList = new ArrayList<String>();
			// Ancestor ids are listed with the leaf, so a role that held IMPORTFUNCTION gets
			// MANAGE and MANAGE_TOOLKIT as well as the leaf.
			tempList.add("manage");
			tempList.add("manage_toolkit");
			tempList.add("manage_toolkit_importDatabaseFunction");
			map.put("IMPORTFUNCTION", tempList);

			// 3.3 	表单浏览器
			tempList = new ArrayList<String>();
			tempList.add("browse");
			tempList.add("browse_flexibleReport");
			tempList.add("browse_flexibleReport_refresh");
			tempList.add("browse_flexibleReport_graph");
			tempList.add("browse_flexibleReport_chooseFields");
			tempList.add("browse_flexibleReport_chooseViewPanel");
			tempList.add("browse_flexibleReport_parameterSetting");
			tempList.add("browse_flexibleReport_summary");
			tempList.add("browse_flexibleReport_print");
			tempList.add("browse_flexibleReport_gotoQuery");
			tempList.add("browse_flexibleReport_reportSetting");
			tempList.add("browse_flexibleReport_addToFavorite");
			map.put("QUERYBROWSER", tempList);

			// 3.4 查询管理器
			tempList = new ArrayList<String>();
			tempList.add("custom");
			tempList.add("custom_displayCustom");
			tempList.add("custom_displayCustom_flexibleReport");
			tempList.add("custom_displayCustom_webLink");
			map.put("QUERYMANAGER", tempList);

			// 3.5 业务视图管理器
			tempList = new ArrayList<String>();
			tempList.add("custom");
			tempList.add("custom_defineDataset");
			tempList.add("custom_defineDataset_visualQuery");
			map.put("BIZVIEWMANAGER", tempList);

			// 3.6 过程查询
			tempList = new ArrayList<String>();
			tempList.add("custom");
			tempList.add("custom_defineDataset");
			tempList.add("custom_defineDataset_procedureQuery");
			map.put("PROCQUERY", tempList);

			// 3.7 文本查询
			tempList = new ArrayList<String>();
			tempList.add("custom");
			tempList.add("custom_defineDataset");
			tempList.add("custom_defineDataset_SqlQuery");
			map.put("TEXTQUERY", tempList);

			// 3.8 报表
			tempList = new ArrayList<String>();
			tempList.add("browse");
			tempList.add("browse_flexibleReport");
			map.put("REPORT", tempList);

			// 3.9 报表分析
			tempList = new ArrayList<String>();
			// Only the leaf is listed here. A role gets the BROWSE parents only if it also held an
			// old function, such as REPORT, that maps to them.
			tempList.add("browse_flexibleReport_analyzeInExcel");
			map.put("REPORTANALYZE", tempList);

			// 3.10 报表导出
			tempList = new ArrayList<String>();
			tempList.add("browse_flexibleReport_export");
			map.put("REPORTEXPORT", tempList);

			// 3.11 报表保存
			tempList = new ArrayList<String>();
			tempList.add("browse_flexibleReport_save");
			map.put("REPORT_SAVE", tempList);

			// 3.12 报表另存为
			tempList = new ArrayList<String>();
			tempList.add("browse_flexibleReport_saveas");
			map.put("REPORT_SAVEAS", tempList);

			// 3.13 系统管理
			tempList = new ArrayList<String>();
			tempList.add("custom");
			tempList.add("custom_commonSettings");
			tempList.add("custom_commonSettings_parameter");
			tempList.add("custom_commonSettings_reportMacro");
			tempList.add("custom_commonSettings_jumpRule");
			tempList.add("custom_commonSettings_transformRule");
			tempList.add("custom_commonSettings_dataFormat");
			tempList.add("custom_commonSettings_regionalMap");
			tempList.add("manage");
			tempList.add("manage_userManagement");
			tempList.add("manage_systemManagement");
			map.put("SYSTEMMANAGER", tempList);

			// 3.14 工具
			tempList = new ArrayList<String>();
			tempList.add("manage");
			tempList.add("manage_toolkit");
			map.put("TOOLS", tempList);

			// 3.15 导入/导出
			tempList = new ArrayList<String>();
			tempList.add("manage");
			tempList.add("manage_toolkit");
			tempList.add("manage_toolkit_importResource");
			tempList.add("manage_toolkit_exportResource");
			map.put("IMPORT_EXPORT", tempList);

			// 映射老的角色功能项到新的功能项上
			doMapping(conn, map);

			// 4.删除已经过期的功能项
			deleteFunctions(conn, new String[] { 
					"AUDIT",
					"AVOIDAUDIT",
					"IMPORTAUDIT",
					"QUERYAUDIT",
					"IMPORTFUNCTION",
					"QUERYBROWSER",
					"QUERYMANAGER",
					"BIZVIEWMANAGER",
					"PROCQUERY",
					"TEXTQUERY",
					"REPORT",
					"REPORTANALYZE",
					"REPORTEXPORT",
					"SYSTEMMANAGER",
					"TOOLS",
					"IMPORT_EXPORT" });

			// This is reached only after all four steps have run without an SQLException.
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
	}

	/**
	 * Deletes grants before list rows, so no t_role_func row is left naming a function that was
	 * removed from t_funclist. Ids are uppercased to match the stored form. An id that is not
	 * present deletes nothing, and each table's deletes are sent as one batch.
	 */
	private void deleteFunctions(Connection conn, String[] functionIds)
			throws SQLException {
		// delete from t_role_func
		PreparedStatement prep = conn
				.prepareStatement("delete from t_role_func where c_funcid=?");
		for (String functionId : functionIds) {
			prep.setString(1, functionId.toUpperCase());
			prep.addBatch();
		}
		prep.executeBatch();
		prep.close();

		// delete from t_funclist
		prep = conn
				.prepareStatement("delete from t_funclist where c_funcid=?");
		for (String functionId : functionIds) {
			prep.setString(1, functionId.toUpperCase());
			prep.addBatch();
		}
		prep.executeBatch();
		prep.close();
	}

	/**
	 * Inserts every row of funcs into t_funclist, using the single label in column 1 as name,
	 * alias and description, and then grants each new id to ADMINS.
	 */
	private void addFunctions(Connection conn, String[][] funcs)
			throws SQLException {
		// add to t_funclist
		PreparedStatement prep = conn
				.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_sysid, c_pfuncid) values(?,?,?,?,?,?)");
		for (int i = 0; i < funcs.length; i++) {
			// The uppercased id is used for the row, for the parent derivation and later for the
			// grant, so all three agree.
			String id = funcs[i][0].toUpperCase();
			prep.setString(1, id);
			prep.setString(2, funcs[i][1]);
			prep.setString(3, funcs[i][1]);
			prep.setString(4, funcs[i][1]);
			prep.setString(5, "DEFAULT_SYS");
			// pid
			String pid = id;
			// The parent is the id cut at its last underscore: MANAGE_TOOLKIT_IMPORTRESOURCE gives
			// MANAGE_TOOLKIT, and MANAGE has no underscore, so its parent is null and it becomes a
			// root.
			int index = id.lastIndexOf("_");
			if (index == -1) {
				pid = null;
			} else {
				pid = id.substring(0, index);
			}
			// pid
			prep.setString(6, pid);
			prep.addBatch();
		}
		prep.executeBatch();
		prep.close();

		// add to t_role_func
		prep = conn
				.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
		// ADMINS receives every new function directly, so doInsert later skips ADMINS for all of
		// them.
		for (int i = 0; i < funcs.length; i++) {
			prep.setString(1, "ADMINS");
			prep.setString(2, funcs[i][0].toUpperCase());
			prep.addBatch();
		}
		prep.executeBatch();
		prep.close();
	}

	/**
	 * For each old id, reads the roles that hold it and grants each role every new id mapped to
	 * that old id. HashMap iteration order is unspecified, but the result does not depend on it
	 * because doInsert skips pairs that already exist.
	 */
	private void doMapping(Connection conn, Map<String, ArrayList<String>> map)
			throws SQLException {
		for (String oldFuncId : map.keySet()) {
			PreparedStatement prep = conn
					.prepareStatement("select c_roleid from t_role_func where c_funcid=?");
			prep.setString(1, oldFuncId);
			ResultSet rs = prep.executeQuery();
			while (rs.next()) {
				String roleId = rs.getString(1);
				// The list depends only on oldFuncId, so it is the same for every role row
				// returned.
				ArrayList<String> list = map.get(oldFuncId);
				for (String newFuncId : list) {
					doInsert(conn, roleId, newFuncId.toUpperCase());
				}
			}
			prep.close();
		}
	}

	/**
	 * Checks for the role and function pair before inserting, so a pair is never added twice when
	 * several old functions map to it. For example, a role that held both QUERYMANAGER and
	 * BIZVIEWMANAGER receives CUSTOM once; the second attempt finds the row and skips the insert.
	 */
	private void doInsert(Connection conn, String rid, String fid)
			throws SQLException {
		PreparedStatement prep = conn
				.prepareStatement("select * from t_role_func where c_roleid=? and c_funcid=?");
		prep.setString(1, rid);
		prep.setString(2, fid);
		ResultSet rs = prep.executeQuery();
		if (!rs.next()) {
			PreparedStatement prep2 = conn
					.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			prep2.setString(1, rid);
			prep2.setString(2, fid);
			prep2.executeUpdate();
			prep2.close();
		}
		rs.close();
		prep.close();
	}

	/**
	 * This task reports 2.0.59, one step past its class-name suffix.
	 */
	@Override
	public String getNewVersion() {
		return "2.0.59";
	}
}
