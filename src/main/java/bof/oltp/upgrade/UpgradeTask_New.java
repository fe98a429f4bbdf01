/*
 * Sets up a database schema from scratch when it finds no stored version, and otherwise only
 * reports the version already recorded. doUpgrade reads the DATABASE_VERSION row from
 * t_systemconfig. If that row is missing, it runs three steps in a fixed order: create the tables,
 * seed the default data formats, then seed the function list and role-to-function links.
 * getNewVersion then reports either the version read from the database or the built-in default.
 * Both methods share the nextVersion field, so getNewVersion is only meaningful after doUpgrade
 * has run.
 */
package bof.oltp.upgrade;

import bof.repository.UpgradeHelper;
import bof.repository.UpgradeTask;
import bof.util.DBType;
import bof.util.ValueType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Upgrade step that installs the full table set on a database with no recorded version, and passes
 * any recorded version through unchanged.
 */
public class UpgradeTask_New extends UpgradeTask {
	/**
	 * Holds the version that getNewVersion reports. It starts as the version this task installs
	 * and is overwritten by doUpgrade when a stored version exists. Calling getNewVersion before
	 * doUpgrade returns "2.0.16".
	 */
	private String nextVersion = "2.0.16";
	
	/**
	 * Returns true when the check and any setup finish without an SQLException, and false
	 * otherwise. With a stored version, nothing is created and the stored text becomes the new
	 * version. For example, a stored "2.0.10" makes getNewVersion return "2.0.10". With no row,
	 * the schema is built and "2.0.16" is kept.
	 */
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			Statement stat = conn.createStatement();
			// Only the first column of the first row is read, so any extra rows with the same key
			// are ignored.
			ResultSet rs = stat.executeQuery("select c_value from t_systemconfig where c_key='DATABASE_VERSION'");
			boolean found = rs.next();
			if (found) {
				nextVersion = rs.getString(1);
			}
			// The result set and statement are closed before any DDL runs, so the setup steps
			// never run while this query's cursor is still open.
			rs.close();
			stat.close();
			// The order matters because insertData writes into t_dataformat, which createTables
			// creates. The funclist and role_func tables are not among the tables created here, so
			// they must already exist for insertFuncData to succeed.
			if (!found) {
				createTables(conn, type);
				insertData(conn, type);
				insertFuncData(conn, type);
			}
		return true;
		}catch(SQLException e){
			// Any SQLException from the version query or from the setup steps lands here. Whatever
			// the setup had done before the exception is not undone by this method.
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Registers eight functions, then grants them to roles through fifteen role-to-function rows.
	 * Each function's name, alias and description columns get the same display text. One prepared
	 * statement is reused per table, and all parameters are rebound before each executeUpdate. The
	 * first exception stops the sequence, so later rows are not inserted.
	 */
	private void insertFuncData(Connection conn, DBType type) throws SQLException{
		PreparedStatement prep = null;
		//添加function
		prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc) values(?, ?, ?, ?)");
		// Every function id inserted here is later referenced by at least one row in the role
		// linking block.
		prep.setString(1, "BIZVIEWMANAGER");
		prep.setString(2, "业务视图管理");
		prep.setString(3, "业务视图管理");
		prep.setString(4, "业务视图管理");
		prep.executeUpdate();
		prep.setString(1, "IMPORT_EXPORT");
		prep.setString(2, "导入导出");
		prep.setString(3, "导入导出");
		prep.setString(4, "导入导出");
		prep.executeUpdate();
		prep.setString(1, "PROCQUERY");
		prep.setString(2, "存储过程视图");
		prep.setString(3, "存储过程视图");
		prep.setString(4, "存储过程视图");
		prep.executeUpdate();
		prep.setString(1, "QUERYBROWSER");
		prep.setString(2, "分析浏览");
		prep.setString(3, "分析浏览");
		prep.setString(4, "分析浏览");
		prep.executeUpdate();
		prep.setString(1, "QUERYMANAGER");
		prep.setString(2, "分析管理");
		prep.setString(3, "分析管理");
		prep.setString(4, "分析管理");
		prep.executeUpdate();
		prep.setString(1, "SYSTEMMANAGER");
		prep.setString(2, "系统管理");
		prep.setString(3, "系统管理");
		prep.setString(4, "系统管理");
		prep.executeUpdate();
		prep.setString(1, "TEXTQUERY");
		prep.setString(2, "文本查询");
		prep.setString(3, "文本查询");
		prep.setString(4, "文本查询");
		prep.executeUpdate();
		prep.setString(1, "TOOLS");
		prep.setString(2, "工具");
		prep.setString(3, "工具");
		prep.setString(4, "工具");
		prep.executeUpdate();
		prep.close();
		//关联role与function
		prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?, ?)");
		// ADMINS ends up linked to all eight functions, and POWERUSERS to five: BIZVIEWMANAGER,
		// QUERYMANAGER, TEXTQUERY, QUERYBROWSER and PROCQUERY. The rows for one role are not
		// contiguous, so count across the whole block before adding or removing a grant.
		prep.setString(1, "POWERUSERS");
		prep.setString(2, "BIZVIEWMANAGER");
		prep.executeUpdate();
		prep.setString(1, "POWERUSERS");
		prep.setString(2, "QUERYMANAGER");
		prep.executeUpdate();
		prep.setString(1, "POWERUSERS");
		prep.setString(2, "TEXTQUERY");
		prep.executeUpdate();
		prep.setString(1, "ADMINS");
		prep.setString(2, "BIZVIEWMANAGER");
		prep.executeUpdate();
		prep.setString(1, "ADMINS");
		prep.setString(2, "QUERYMANAGER");
		prep.executeUpdate();
		prep.setString(1, "ADMINS");
		prep.setString(2, "TEXTQUERY");
		prep.executeUpdate();
		// USERS gets only QUERYBROWSER, and GROUPADMINS (further down) gets only SYSTEMMANAGER.
		prep.setString(1, "USERS");
		prep.setString(2, "QUERYBROWSER");
		prep.executeUpdate();
		prep.setString(1, "ADMINS");
		prep.setString(2, "QUERYBROWSER");
		prep.executeUpdate();
		prep.setString(1, "ADMINS");
		prep.setString(2, "PROCQUERY");
		prep.executeUpdate();
		prep.setString(1, "ADMINS");
		prep.setString(2, "SYSTEMMANAGER");
		prep.executeUpdate();
		prep.setString(1, "ADMINS");
		prep.setString(2, "TOOLS");
		prep.executeUpdate();
		prep.setString(1, "ADMINS");
		prep.setString(2, "IMPORT_EXPORT");
		prep.executeUpdate();
		prep.setString(1, "GROUPADMINS");
		prep.setString(2, "SYSTEMMANAGER");
		prep.executeUpdate();
		prep.setString(1, "POWERUSERS");
		prep.setString(2, "QUERYBROWSER");
		prep.executeUpdate();
		prep.setString(1, "POWERUSERS");
		prep.setString(2, "PROCQUERY");
		prep.executeUpdate();
		prep.close();
	}
	
	/**
	 * Seeds one default display format for each of six value types. The parameter order must match
	 * the column list of t_dataformat as built in createTables, where c_decimal is INTEGER and
	 * c_scale is DOUBLE, hence setInt and setDouble. c_name is that table's key, so the six names
	 * must stay distinct.
	 */
	private void insertData(Connection conn, DBType type) throws SQLException{
		PreparedStatement prep = null;
		prep = conn.prepareStatement("insert into t_dataformat(c_name, c_type, c_prefix, c_suffix, c_viewtype, c_decimal, c_scale, c_date, c_time)"
		+" values(?, ?, ?, ?, ?, ?, ?, ?, ?)");
		// Only the two numeric formats, DOUBLE and INTEGER, use view type TNUMBER. The others use
		// NONE.
		prep.setString(1, "<浮点型-默认值>");
		prep.setString(2, "DOUBLE");
		prep.setString(3, "");
		prep.setString(4, "");
		prep.setString(5, "TNUMBER");
		// The floating-point format keeps 2 decimals, while every other format uses 0. The scale
		// is 1 for all six rows.
		prep.setInt(6, 2);
		prep.setDouble(7, 1);
		prep.setString(8, "");
		prep.setString(9, "");
		prep.executeUpdate();
		prep.setString(1, "<日期-默认值>");
		prep.setString(2, "DATE");
		prep.setString(3, "");
		prep.setString(4, "");
		prep.setString(5, "NONE");
		prep.setInt(6, 0);
		prep.setDouble(7, 1);
		// The date pattern goes in c_date and the time pattern in c_time. DATE fills only c_date,
		// TIME only c_time, and DATETIME fills both.
		prep.setString(8, "yyyy-MM-dd");
		prep.setString(9, "");
		prep.executeUpdate();
		// The combined format is the only row with both pattern columns set.
		prep.setString(1, "<日期时间-默认值>");
		prep.setString(2, "DATETIME");
		prep.setString(3, "");
		prep.setString(4, "");
		prep.setString(5, "NONE");
		prep.setInt(6, 0);
		prep.setDouble(7, 1);
		prep.setString(8, "yyyy-MM-dd");
		prep.setString(9, "HH:mm:ss");
		prep.executeUpdate();
		prep.setString(1, "<时间-默认值>");
		prep.setString(2, "TIME");
		prep.setString(3, "");
		prep.setString(4, "");
		prep.setString(5, "NONE");
		prep.setInt(6, 0);
		prep.setDouble(7, 1);
		prep.setString(8, "");
		prep.setString(9, "HH:mm:ss");
		prep.executeUpdate();
		// The integer format shares the numeric view type but keeps 0 decimals.
		prep.setString(1, "<整型-默认值>");
		prep.setString(2, "INTEGER");
		prep.setString(3, "");
		prep.setString(4, "");
		prep.setString(5, "TNUMBER");
		prep.setInt(6, 0);
		prep.setDouble(7, 1);
		prep.setString(8, "");
		prep.setString(9, "");
		prep.executeUpdate();
		prep.setString(1, "<字符串-默认值>");
		prep.setString(2, "STRING");
		prep.setString(3, "");
		prep.setString(4, "");
		prep.setString(5, "NONE");
		prep.setInt(6, 0);
		prep.setDouble(7, 1);
		prep.setString(8, "");
		prep.setString(9, "");
		prep.executeUpdate();
		prep.close();
	}
	
	/**
	 * Creates twenty-five tables, in alphabetical order, through one Statement, with the SQL text
	 * for the given database type built by UpgradeHelper. Each call passes the column names, a
	 * ValueType per column, a boolean per column and the key columns. Entry i of the three
	 * per-column arrays describes the same column, so adding a column means extending all three at
	 * the same position. In every table the boolean is false only for the first column, which is
	 * also the single key column. The first statement that fails stops the run, and later tables
	 * are not attempted.
	 */
	private void createTables(Connection conn, DBType type) throws SQLException{
		Statement stat = conn.createStatement();
		String sql = null;
		sql = UpgradeHelper.getCreateSQL(type, "t_basicfield",
				new String[]{"c_bfieldid", "c_btableid", "c_bfieldname", "c_bfieldalias", "c_datatype", "c_dataformat",
				"c_bfielddesc"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true, true},
				new String[]{"c_bfieldid"});
		// Each create statement is executed as soon as it is built, and the sql variable is then
		// reused for the next table.
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_basicproc",
				new String[]{"c_procid", "c_datasrcid", "c_catalog", "c_schema", "c_procname", "c_procalias",
				"c_procdesc", "c_resultindex"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.INTEGER},
				new boolean[]{false, true, true, true, true, true, true, true},
				new String[]{"c_procid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_basicprocfield",
				new String[]{"c_procfieldid", "c_procid", "c_procfieldname", "c_procfieldalias", "c_datatype", "c_dataformat",
				"c_procfielddesc", "c_index"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.INTEGER},
				new boolean[]{false, true, true, true, true, true, true, true},
				new String[]{"c_procfieldid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_basicprocparam",
				new String[]{"c_procparamid", "c_procid", "c_procparamname", "c_procparamalias", "c_datatype", "c_procparamdesc",
				"c_index"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING, ValueType.INTEGER},
				new boolean[]{false, true, true, true, true, true, true},
				new String[]{"c_procparamid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_basictable",
				new String[]{"c_btableid", "c_datasrcid", "c_schema", "c_btablename", "c_btablealias", "c_btabledesc"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true},
				new String[]{"c_btableid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_bizattr",
				new String[]{"c_attrid", "c_themeid", "c_objectid", "c_datasrcid", "c_attrname", "c_attralias", "c_expression",
				"c_datatype", "c_dataformat", "c_condition", "c_attrdesc", "c_isingroup"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.STRING, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true, true, true, true, true, true, true},
				new String[]{"c_attrid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_bizobject",
				new String[]{"c_objectid", "c_themeid", "c_datasrcid","c_pobjectid", "c_objectname", "c_objectalias", "c_objectdesc"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true, true},
				new String[]{"c_objectid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_biztheme",
				new String[]{"c_themeid", "c_datasrcid", "c_viewid", "c_themename", "c_themealias", "c_themedesc"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true},
				new String[]{"c_themeid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_bizview",
				new String[]{"c_viewid", "c_datasrcid", "c_viewname", "c_viewalias", "c_viewdefine", "c_viewdesc"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.ASCII, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true},
				new String[]{"c_viewid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_bizviewfield",
				new String[]{"c_fieldid", "c_viewid", "c_fieldname", "c_fieldalias", "c_fielddesc"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING},
				new boolean[]{false, true, true, true, true},
				new String[]{"c_fieldid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_calcfield",
				new String[]{"c_fieldid", "c_datasrcid", "c_fieldname", "c_fieldalias", "c_fieldexp",
				"c_datatype", "c_dataformat", "c_condition", "c_fielddesc", "c_isingroup"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.ASCII, ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.STRING, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true, true, true, true, true},
				new String[]{"c_fieldid"});
		stat.executeUpdate(sql);
		
		// The column order and types here must match the binds in insertData.
		sql = UpgradeHelper.getCreateSQL(type, "t_dataformat",
				new String[]{"c_name", "c_type", "c_prefix", "c_suffix", "c_viewtype", "c_decimal", "c_scale", "c_date",
				"c_time"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING, ValueType.INTEGER, ValueType.DOUBLE, ValueType.STRING, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true, true, true, true},
				new String[]{"c_name"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_datasource",
				new String[]{"c_datasrcid", "c_datasrcname", "c_datasrcalias", "c_user", "c_password", "c_drivertype",
				"c_driver", "c_url", "c_maxconnum", "c_validation", "c_datasrcdesc", "c_dbcharset"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.INTEGER, ValueType.STRING, ValueType.STRING, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true, true, true, true, true, true, true},
				new String[]{"c_datasrcid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_exceltemplate",
				new String[]{"c_templateid", "c_viewid", "c_exceltemplate", "c_exceldefine"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.ASCII,
				ValueType.ASCII},
				new boolean[]{false, true, true, true},
				new String[]{"c_templateid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_filter",
				new String[]{"c_filterid", "c_datasrcid", "c_filtername", "c_filteralias", "c_filterexp", "c_filterdesc"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.ASCII, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true},
				new String[]{"c_filterid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_jumprule",
				new String[]{"c_id", "c_name", "c_alias", "c_desc", "c_matcher", "c_display", "c_action"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.ASCII, ValueType.ASCII, ValueType.ASCII},
				new boolean[]{false, true, true, true, true, true, true},
				new String[]{"c_id"});
		stat.executeUpdate(sql);
		
		// At nineteen columns this is the widest table, so the three arrays are easiest to get out
		// of step. c_isdisplay, c_ismanual and c_multselect are the INTEGER columns.
		sql = UpgradeHelper.getCreateSQL(type, "t_parameter",
				new String[]{"c_paramid", "c_datasrcid", "c_paramname", "c_paramalias", "c_paramtype", "c_paramdesc", "c_standbytype",
				"c_standby", "c_defaulttype", "c_default", "c_isdisplay", "c_ismanual", "c_comptype",
				"c_compdefine", "c_roottype", "c_root", "c_treeexttype", "c_checkinstandby", "c_multselect"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.STRING,
				ValueType.ASCII, ValueType.INTEGER, ValueType.INTEGER, ValueType.STRING, ValueType.ASCII,
				ValueType.STRING, ValueType.ASCII, ValueType.STRING, ValueType.STRING, ValueType.INTEGER},
				new boolean[]{false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true},
				new String[]{"c_paramid"});
		stat.executeUpdate(sql);
		
		// This is the smallest table: just a key and one content column.
		sql = UpgradeHelper.getCreateSQL(type, "t_portal",
				new String[]{"c_id", "c_content"},
				new ValueType[]{ValueType.STRING, ValueType.ASCII},
				new boolean[]{false, true},
				new String[]{"c_id"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_report",
				new String[]{"c_reportid", "c_reportname", "c_reportalias", "c_reporttype", "c_content", "c_desc"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.ASCII, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true},
				new String[]{"c_reportid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_rowpermission",
				new String[]{"c_id", "c_btableid", "c_expression"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.ASCII},
				new boolean[]{false, true, true},
				new String[]{"c_id"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_scheduletask",
				new String[]{"c_scheduletaskid", "c_scheduletaskname", "c_scheduletaskalias", "c_scheduletaskstatus",
				"c_scheduletaskdefine", "c_scheduletaskdesc"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true},
				new String[]{"c_scheduletaskid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_tablelink",
				new String[]{"c_tablelinkid", "c_srctableid", "c_srcfieldid", "c_desttableid", "c_destfieldid", "c_linktype", "c_expression"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING, ValueType.ASCII},
				new boolean[]{false, true, true, true, true, true, true},
				new String[]{"c_tablelinkid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_tablelinkview",
				new String[]{"c_viewid", "c_datasrcid", "c_viewname", "c_viewalias", "c_viewdefine", "c_tablelist", "c_viewdesc"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.ASCII, ValueType.ASCII, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true, true},
				new String[]{"c_viewid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_transformrule",
				new String[]{"c_transformid", "c_datasrcid", "c_transformname", "c_transformalias", "c_transformtype", "c_transformrule",
				"c_ruledefine", "c_transformdesc"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.STRING, ValueType.STRING},
				new boolean[]{false, true, true, true, true, true, true, true},
				new String[]{"c_transformid"});
		stat.executeUpdate(sql);
		
		sql = UpgradeHelper.getCreateSQL(type, "t_urllink",
				new String[]{"c_id", "c_name", "c_alias", "c_desc", "c_url", "c_setting"},
				new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING,
				ValueType.STRING, ValueType.ASCII, ValueType.ASCII},
				new boolean[]{false, true, true, true, true, true},
				new String[]{"c_id"});
		stat.executeUpdate(sql);
		
		// The statement is closed only after every table has been created.
		stat.close();
	}

	/**
	 * Reports the version decided by the last doUpgrade call: either the stored DATABASE_VERSION
	 * text or "2.0.16" when the schema was built here. The same value is also returned when
	 * doUpgrade failed partway.
	 */
	@Override
	public String getNewVersion() {
		return nextVersion;
	}

}
