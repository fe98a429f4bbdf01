/*
 * Builds a repository schema from nothing on the given connection and then seeds part of it with
 * starting rows. doUpgrade runs createTables first. createTables asks UpgradeHelper for one CREATE
 * statement per table, passing the database type, the column names, value types, a flag per column
 * and the key columns, and runs each statement through a single Statement. doUpgrade then runs
 * insertData, which fills a subset of those tables through one PreparedStatement per table, reused
 * row after row. The inserts need the tables to exist, so the two calls must stay in this order.
 * An SQLException from either stage ends the run with false.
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
import java.sql.Types;

/**
 * Upgrade step that keeps no state of its own: every table definition and every seed row is
 * hard-coded in its methods, and the only inputs are the Connection and DBType handed to
 * doUpgrade.
 */
public class CopyOfUpgradeTask_New extends UpgradeTask {
    /**
     * Runs table creation and then seeding, and reports the outcome as a boolean instead of
     * letting SQLException escape. The first statement that throws stops all later ones.
     * Statements that ran before it are not undone by this method, so after a false result the
     * database may already hold some of this step's tables or rows.
     */
    public boolean doUpgrade(Connection conn, DBType type) {
        try {
            // createTables
            createTables(conn, type);
            // insertData
            insertData(conn, type);
            // Reached only when both stages finished without throwing; the row counts returned by
            // executeUpdate are never checked, so success means no exception rather than a
            // particular number of rows.
            return true;
        } catch (SQLException e) {
            // The failure is only printed to standard error; the caller learns of it solely
            // through the false return value.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Seeds the lookup and security tables in a fixed sequence: data formats, function list,
     * group, group-role link, group members, resource tree, roles, role-function links, system
     * config, t_test, users and user-role links. Each block prepares one INSERT, sets every
     * placeholder and executes once per row, then closes the statement before the next block
     * reuses the local. Ids written in one block appear as plain strings in others (GROUP, ADMIN,
     * USER, ADMINS, USERS and the function ids), so renaming an id means editing every block that
     * mentions it.
     */
    private void insertData(Connection conn, DBType type) throws SQLException {
        // Reassigned at the start of each table block; each block closes the previous statement
        // before the next is prepared.
        PreparedStatement prep = null;
        // Holds the INSERT text of the current block; the column list in each string fixes which
        // column each parameter index that follows refers to.
        String sql;

        // t_dataformat
        sql = "insert into t_dataformat(c_name, c_type, c_prefix, c_suffix, c_viewtype, c_decimal, c_scale, c_date, c_time) values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Six rows are written, one each for DOUBLE, DATE, DATETIME, TIME, INTEGER and STRING.
        // JDBC keeps a bound parameter until it is set again, so each row sets all nine indexes.
        // Leaving one out would quietly carry the previous row's value into the next insert.
        // c_name is the key column given to createTables for this table, so each name here must be
        // distinct.
        prep = conn.prepareStatement(sql);
        // Each c_name is a bracketed label that pairs a value type with a default marker; c_type
        // repeats the type as an upper-case word.
        prep.setString(1, "<浮点型-默认值>");
        prep.setString(2, "DOUBLE");
        prep.setString(3, "");
        prep.setString(4, "");
        prep.setString(5, "TNUMBER");
        // c_decimal is 2 only on this DOUBLE row; every other row, INTEGER included, stores 0.
        // c_scale is 1.0 on all six rows.
        prep.setInt(6, 2);
        prep.setDouble(7, 1.0);
        prep.setString(8, "");
        prep.setString(9, "");
        prep.executeUpdate();
        // The date and time rows carry patterns: DATE has only the c_date pattern, DATETIME has
        // both c_date and c_time, and TIME has only the c_time pattern. Their c_viewtype is NONE,
        // while the two numeric rows use TNUMBER.
        prep.setString(1, "<日期-默认值>");
        prep.setString(2, "DATE");
        prep.setString(3, "");
        prep.setString(4, "");
        prep.setString(5, "NONE");
        prep.setInt(6, 0);
        prep.setDouble(7, 1.0);
        prep.setString(8, "yyyy-MM-dd");
        prep.setString(9, "");
        prep.executeUpdate();
        prep.setString(1, "<日期时间-默认值>");
        prep.setString(2, "DATETIME");
        prep.setString(3, "");
        prep.setString(4, "");
        prep.setString(5, "NONE");
        prep.setInt(6, 0);
        prep.setDouble(7, 1.0);
        prep.setString(8, "yyyy-MM-dd");
        prep.setString(9, "HH:mm:ss");
        prep.executeUpdate();
        prep.setString(1, "<时间-默认值>");
        prep.setString(2, "TIME");
        prep.setString(3, "");
        prep.setString(4, "");
        prep.setString(5, "NONE");
        prep.setInt(6, 0);
        prep.setDouble(7, 1.0);
        prep.setString(8, "");
        prep.setString(9, "HH:mm:ss");
        prep.executeUpdate();
        prep.setString(1, "<整型-默认值>");
        prep.setString(2, "INTEGER");
        prep.setString(3, "");
        prep.setString(4, "");
        prep.setString(5, "TNUMBER");
        prep.setInt(6, 0);
        prep.setDouble(7, 1.0);
        prep.setString(8, "");
        prep.setString(9, "");
        prep.executeUpdate();
        // The STRING row matches the TIME row in every column except name, type and c_time, which
        // is left as an empty string here.
        prep.setString(1, "<字符串-默认值>");
        prep.setString(2, "STRING");
        prep.setString(3, "");
        prep.setString(4, "");
        prep.setString(5, "NONE");
        prep.setInt(6, 0);
        prep.setDouble(7, 1.0);
        prep.setString(8, "");
        prep.setString(9, "");
        prep.executeUpdate();
        // Closed before prep is reassigned, so each block's statement is released before the next
        // one is prepared.
        prep.close();

        // t_funclist
        sql = "insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc) values(?, ?, ?, ?)";
        // Registers eight function ids, writing the same text to name, alias and description.
        // These ids are the only values t_role_func refers to later in this method, and ADMINS is
        // granted every one of them there.
        prep = conn.prepareStatement(sql);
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

        // t_group
        sql = "insert into t_group(c_groupid, c_pgroupid, c_groupname, c_groupalias, c_groupdesc) values(?, ?, ?, ?, ?)";
        // A single group with no parent. setNull needs an SQL type, and VARCHAR is passed because
        // c_pgroupid was created as a STRING column. GROUP is then referenced by t_group_role,
        // t_group_user and every t_role row.
        prep = conn.prepareStatement(sql);
        prep.setString(1, "GROUP");
        prep.setNull(2, Types.VARCHAR);
        prep.setString(3, "默认组");
        prep.setString(4, "默认组");
        prep.setString(5, "系统默认组");
        prep.executeUpdate();
        prep.close();

        // t_group_role
        sql = "insert into t_group_role(c_id, c_roleid, c_groupid, c_isdescend) values(?, ?, ?, ?)";
        // Links role USERS to group GROUP under its own row id GROUP_ROLE. c_isdescend was
        // declared INTEGER, so the flag is stored as the number 1.
        prep = conn.prepareStatement(sql);
        prep.setString(1, "GROUP_ROLE");
        prep.setString(2, "USERS");
        prep.setString(3, "GROUP");
        prep.setInt(4, 1);
        prep.executeUpdate();
        prep.close();

        // t_group_user
        sql = "insert into t_group_user(c_groupid, c_userid) values(?, ?)";
        // Both seeded users, ADMIN and USER, become members of GROUP. This table was created with
        // an empty key list and only these two columns.
        prep = conn.prepareStatement(sql);
        prep.setString(1, "GROUP");
        prep.setString(2, "ADMIN");
        prep.executeUpdate();
        prep.setString(1, "GROUP");
        prep.setString(2, "USER");
        prep.executeUpdate();
        prep.close();

        // t_restree
        sql = "insert into t_restree(c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_perm, c_resdesc, c_created, c_lastmodified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Writes 24 resource-tree nodes. A null c_pid marks a top-level node, and there are eight
        // of these. The others hang under ADVANCED_SECURITY, SECURITY_MANAGER, FUNCTIONS or the
        // two function catalogs, giving chains such as FUNCTIONS, then catalog_string, then
        // func_CurrentUserName. Rows are not inserted parent first: catalog_number comes before
        // FUNCTIONS and ROLE_MANAGER before SECURITY_MANAGER, so the tree is only complete once
        // the whole block has run.
        prep = conn.prepareStatement(sql);
        prep.setString(1, "ADVANCED_SECURITY");
        prep.setString(2, "高级管理");
        prep.setString(3, "高级管理");
        prep.setNull(4, Types.VARCHAR);
        prep.setString(5, "ADVANCED_SECURITY");
        // c_order values are neither unique nor sequential: ADVANCED_SECURITY and JUMPRULES both
        // use 750, FUNCTIONS and MACROS both use 800, OPTIONS and PORTAL_PAGE use 0, and every
        // catalog and function node uses 10000.
        prep.setInt(6, 750);
        // c_perm stores a permissions XML fragment as text. Three forms appear in this block:
        // inherited="false" here, inherited="YES" with a READ Permission element on most top-level
        // and function nodes, and a bare inherited="true" element naming only a role or a user on
        // several ADVANCED_SECURITY children. This code writes them verbatim and parses none of
        // them.
        prep.setString(7, "<Permissions inherited=\"false\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "高级管理");
        // Both timestamps on every tree row use the same fixed millisecond count rather than the
        // current clock, so reruns write identical creation and modification times.
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "BUSINESS_THEMES");
        prep.setString(2, "业务主题");
        prep.setString(3, "业务主题");
        prep.setNull(4, Types.VARCHAR);
        prep.setString(5, "BUSINESS_THEMES");
        prep.setInt(6, 850);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "业务主题");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        // Function catalogs use c_restype FUNCTIONS, the same type as their parent node FUNCTIONS.
        // c_resname repeats the id, and the display text goes in c_resalias.
        prep.setString(1, "catalog_number");
        prep.setString(2, "catalog_number");
        prep.setString(3, "数值");
        prep.setString(4, "FUNCTIONS");
        prep.setString(5, "FUNCTIONS");
        prep.setInt(6, 10000);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "数值的函数");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "catalog_string");
        prep.setString(2, "catalog_string");
        prep.setString(3, "字符串");
        prep.setString(4, "FUNCTIONS");
        prep.setString(5, "FUNCTIONS");
        prep.setInt(6, 10000);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "字符串的函数");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "DATAFORMATS");
        prep.setString(2, "数据格式");
        prep.setString(3, "数据格式");
        prep.setString(4, "ADVANCED_SECURITY");
        prep.setString(5, "DATAFORMATS");
        prep.setInt(6, 550);
        prep.setString(7, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Permissions inherited=\"true\" user=\"ADMIN\" version=\"1.0\"/>");
        prep.setString(8, "数据格式");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "DATASOURCES");
        prep.setString(2, "数据源");
        prep.setString(3, "数据源");
        prep.setNull(4, Types.VARCHAR);
        prep.setString(5, "DATASOURCES");
        prep.setInt(6, 900);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "数据源");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "DEFAULT_TREENODE");
        prep.setString(2, "根目录");
        prep.setString(3, "根目录");
        prep.setNull(4, Types.VARCHAR);
        prep.setString(5, "DEFAULT_TREENODE");
        prep.setInt(6, 700);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "根目录");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "FUNCTIONS");
        prep.setString(2, "函数");
        prep.setString(3, "函数");
        prep.setNull(4, Types.VARCHAR);
        prep.setString(5, "FUNCTIONS");
        prep.setInt(6, 800);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "函数");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        // Function leaves use c_restype FUNCTION, singular, and sit under a catalog. Each
        // description states the function's parameters: none for this one, and a single string
        // propertyName for func_GetUserProperty.
        prep.setString(1, "func_CurrentUserAlias");
        prep.setString(2, "CurrentUserAlias");
        prep.setString(3, "CurrentUserAlias");
        prep.setString(4, "catalog_string");
        prep.setString(5, "FUNCTION");
        prep.setInt(6, 10000);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "当前用户别名。无参数");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "func_CurrentUserGroupName");
        prep.setString(2, "CurrentUserGroupName");
        prep.setString(3, "CurrentUserGroupName");
        prep.setString(4, "catalog_string");
        prep.setString(5, "FUNCTION");
        prep.setInt(6, 10000);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "获取用户当前组的名称。无参数");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "func_CurrentUserID");
        prep.setString(2, "CurrentUserID");
        prep.setString(3, "CurrentUserID");
        prep.setString(4, "catalog_string");
        prep.setString(5, "FUNCTION");
        prep.setInt(6, 10000);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "当前用户ID。无参数");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "func_CurrentUserName");
        prep.setString(2, "CurrentUserName");
        prep.setString(3, "CurrentUserName");
        prep.setString(4, "catalog_string");
        prep.setString(5, "FUNCTION");
        prep.setInt(6, 10000);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "当前用户名。无参数");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        // func_DoubleValue is the only function placed under catalog_number; the other five go
        // under catalog_string.
        prep.setString(1, "func_DoubleValue");
        prep.setString(2, "DoubleValue");
        prep.setString(3, "DoubleValue");
        prep.setString(4, "catalog_number");
        prep.setString(5, "FUNCTION");
        prep.setInt(6, 10000);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "双倍");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "func_GetUserProperty");
        prep.setString(2, "GetUserProperty");
        prep.setString(3, "GetUserProperty");
        prep.setString(4, "catalog_string");
        prep.setString(5, "FUNCTION");
        prep.setInt(6, 10000);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "获取用户属性。参数1：propertyName[字符串]");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "JUMPRULES");
        prep.setString(2, "跳转规则");
        prep.setString(3, "跳转规则");
        prep.setString(4, "ADVANCED_SECURITY");
        prep.setString(5, "JUMPRULES");
        prep.setInt(6, 750);
        prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\"/>");
        prep.setString(8, "跳转规则");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "MACROS");
        prep.setString(2, "报表宏");
        prep.setString(3, "报表宏");
        prep.setString(4, "ADVANCED_SECURITY");
        prep.setString(5, "MACROS");
        prep.setInt(6, 800);
        prep.setString(7, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Permissions inherited=\"true\" user=\"ADMIN\" version=\"1.0\"/>");
        prep.setString(8, "报表宏");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "OPTIONS");
        prep.setString(2, "系统选项");
        prep.setString(3, "系统选项");
        prep.setString(4, "ADVANCED_SECURITY");
        prep.setString(5, "OPTIONS");
        prep.setInt(6, 0);
        prep.setString(7, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Permissions inherited=\"true\" user=\"ADMIN\" version=\"1.0\"/>");
        prep.setString(8, "系统选项");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "PARAMS");
        prep.setString(2, "参数");
        prep.setString(3, "参数");
        prep.setNull(4, Types.VARCHAR);
        prep.setString(5, "PARAMS");
        prep.setInt(6, 830);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "参数");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "PORTAL_PAGE");
        prep.setString(2, "公用主页");
        prep.setString(3, "公用主页");
        prep.setNull(4, Types.VARCHAR);
        prep.setString(5, "PORTAL_PAGE");
        prep.setInt(6, 0);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
        prep.setString(8, "公用主页");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        // ROLE_MANAGER is the only tree row without permission text. c_perm gets a NULL typed as
        // CLOB, the same SQL type used later for the null c_long values; both of those columns
        // were created as ValueType.ASCII.
        prep.setString(1, "ROLE_MANAGER");
        prep.setString(2, "角色管理");
        prep.setString(3, "角色管理");
        prep.setString(4, "SECURITY_MANAGER");
        prep.setString(5, "ROLE_MANAGER");
        prep.setInt(6, 900);
        prep.setNull(7, Types.CLOB);
        prep.setString(8, "角色管理");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "ROW_PERMISSION");
        prep.setString(2, "数据行权限");
        prep.setString(3, "数据行权限");
        prep.setString(4, "ADVANCED_SECURITY");
        prep.setString(5, "ROW_PERMISSION");
        prep.setInt(6, 650);
        prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\"/>");
        prep.setString(8, "数据行权限管理");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        // SECURITY_MANAGER's fragment is the only one that names a role on the Permission element
        // itself, GROUPADMINS, beside ADMINS on the outer element.
        prep.setString(1, "SECURITY_MANAGER");
        prep.setString(2, "安全管理");
        prep.setString(3, "安全管理");
        prep.setNull(4, Types.VARCHAR);
        prep.setString(5, "SECURITY_MANAGER");
        prep.setInt(6, 1000);
        prep.setString(7, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\" role=\"GROUPADMINS\"/></Permissions>");
        prep.setString(8, "安全管理");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "TRANSFORMRULES");
        prep.setString(2, "转换规则");
        prep.setString(3, "转换规则");
        prep.setString(4, "ADVANCED_SECURITY");
        prep.setString(5, "TRANSFORMRULES");
        prep.setInt(6, 600);
        prep.setString(7, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Permissions inherited=\"true\" user=\"ADMIN\" version=\"1.0\"/>");
        prep.setString(8, "转换规则");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.setString(1, "USER_PROPERTIES");
        prep.setString(2, "用户属性");
        prep.setString(3, "用户属性");
        prep.setString(4, "ADVANCED_SECURITY");
        prep.setString(5, "USER_PROPERTIES");
        prep.setInt(6, 700);
        prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\"/>");
        prep.setString(8, "用户属性");
        prep.setTimestamp(9, new Timestamp(1188962857000L));
        prep.setTimestamp(10, new Timestamp(1188962857000L));
        prep.executeUpdate();
        prep.close();

        // t_role
        sql = "insert into t_role(c_roleid, c_rolename, c_rolealias, c_groupid, c_roledesc) values(?, ?, ?, ?, ?)";
        // Four roles, each owned by group GROUP. Their ids are the ones used in t_group_role,
        // t_role_func and t_user_role, and ADMINS and GROUPADMINS also appear inside the c_perm
        // fragments above.
        prep = conn.prepareStatement(sql);
        prep.setString(1, "ADMINS");
        prep.setString(2, "Admins");
        prep.setString(3, "管理角色");
        prep.setString(4, "GROUP");
        prep.setString(5, "系统管理员");
        prep.executeUpdate();
        prep.setString(1, "GROUPADMINS");
        prep.setString(2, "GroupAdmins");
        prep.setString(3, "组管理员角色");
        prep.setString(4, "GROUP");
        prep.setString(5, "组管理员角色");
        prep.executeUpdate();
        prep.setString(1, "POWERUSERS");
        prep.setString(2, "PowerUsers");
        prep.setString(3, "高级用户角色");
        prep.setString(4, "GROUP");
        prep.setString(5, "高级用户角色");
        prep.executeUpdate();
        prep.setString(1, "USERS");
        prep.setString(2, "Users");
        prep.setString(3, "普通角色");
        prep.setString(4, "GROUP");
        prep.setString(5, "普通角色");
        prep.executeUpdate();
        prep.close();

        // t_role_func
        sql = "insert into t_role_func(c_roleid, c_funcid) values(?, ?)";
        // Fifteen role-function pairs. ADMINS gets all eight functions, and POWERUSERS gets five:
        // BIZVIEWMANAGER, QUERYMANAGER, TEXTQUERY, QUERYBROWSER and PROCQUERY. USERS gets only
        // QUERYBROWSER and GROUPADMINS only SYSTEMMANAGER. A role's pairs are not grouped
        // together, so counting its grants means scanning the whole block.
        prep = conn.prepareStatement(sql);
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

        // t_systemconfig
        sql = "insert into t_systemconfig(c_key, c_value, c_long) values(?, ?, ?)";
        // Three settings, each stored in c_value with c_long set to NULL: DATABASE_VERSION,
        // MEMDB_MAXROW as 1000 and QUERY_DEFAULT_ROWS as 100. The numbers are written as strings,
        // not numeric types. The DATABASE_VERSION text is separate from the value getNewVersion
        // returns; changing one does not change the other.
        prep = conn.prepareStatement(sql);
        prep.setString(1, "DATABASE_VERSION");
        prep.setString(2, "2.0.16");
        prep.setNull(3, Types.CLOB);
        prep.executeUpdate();
        prep.setString(1, "MEMDB_MAXROW");
        prep.setString(2, "1000");
        prep.setNull(3, Types.CLOB);
        prep.executeUpdate();
        prep.setString(1, "QUERY_DEFAULT_ROWS");
        prep.setString(2, "100");
        prep.setNull(3, Types.CLOB);
        prep.executeUpdate();
        prep.close();

        // t_test
        sql = "insert into t_test(c_id) values(?)";
        // t_test was created with one column and an empty key list; this is the only row it
        // receives.
        prep = conn.prepareStatement(sql);
        prep.setString(1, "test");
        prep.executeUpdate();
        prep.close();

        // t_user
        sql = "insert into t_user(c_userid, c_username, c_useralias, c_userpwd, c_userdesc) values(?, ?, ?, ?, ?)";
        // Two accounts, ADMIN and USER, whose ids are the ones placed in t_group_user and
        // t_user_role.
        prep = conn.prepareStatement(sql);
        prep.setString(1, "ADMIN");
        prep.setString(2, "admin");
        prep.setString(3, "管理员");
        // c_userpwd receives a fixed precomputed string. This method applies no transformation to
        // it, so a replacement value must be supplied already in the same stored form.
        prep.setString(4, "01d0258c2440a8d19e716292b231e3190");
        prep.setString(5, "系统管理员");
        prep.executeUpdate();
        prep.setString(1, "USER");
        prep.setString(2, "user");
        prep.setString(3, "普通用户");
        prep.setString(4, "0ee11cbb19052e40b07aac0ca060c23ee");
        prep.setString(5, "系统中的普通用户");
        prep.executeUpdate();
        prep.close();

        // t_user_role
        sql = "insert into t_user_role(c_roleid, c_userid) values(?, ?)";
        // ADMIN gets two roles, ADMINS and POWERUSERS, and USER gets only USERS. Combined with the
        // t_role_func rows above, USER's direct role grants it QUERYBROWSER alone.
        prep = conn.prepareStatement(sql);
        prep.setString(1, "ADMINS");
        prep.setString(2, "ADMIN");
        prep.executeUpdate();
        prep.setString(1, "POWERUSERS");
        prep.setString(2, "ADMIN");
        prep.executeUpdate();
        prep.setString(1, "USERS");
        prep.setString(2, "USER");
        prep.executeUpdate();
        prep.close();
    }

    /**
     * Creates every table of the schema, each through one UpgradeHelper.getCreateSQL call executed
     * on a shared Statement. Each call passes parallel arrays that must have equal lengths, one
     * entry per column: names, ValueTypes and one boolean, followed by the key columns. In every
     * call here the boolean is false exactly for the columns listed as keys and true for all
     * others, so a table with an empty key list has every flag true. The first failing CREATE
     * throws and skips all later tables.
     */
    private void createTables(Connection conn, DBType type)
            throws SQLException {
        // One Statement serves every CREATE in this method.
        Statement stat = conn.createStatement();
        String sql = null;

        // t_basicfield
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_basicfield",
                new String[]{"c_bfieldid", "c_btableid", "c_bfieldname", "c_bfieldalias", "c_datatype", "c_dataformat",
                        "c_bfielddesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.STRING, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true, true},
                new String[]{"c_bfieldid"});
        // t_basicfield is keyed by c_bfieldid. It shares the column name c_btableid with
        // t_basictable and t_rowpermission, but no argument relating these tables is passed to
        // getCreateSQL.
        stat.executeUpdate(sql);

        // t_basicproc
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_basicproc",
                new String[]{"c_procid", "c_datasrcid", "c_catalog", "c_schema", "c_procname", "c_procalias",
                        "c_procdesc", "c_resultindex"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.INTEGER},
                new boolean[]{false, true, true, true, true, true, true, true},
                new String[]{"c_procid"});
        // t_basicproc ends with an INTEGER column, c_resultindex; its other seven columns are
        // STRING.
        stat.executeUpdate(sql);

        // t_basicprocfield
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_basicprocfield",
                new String[]{"c_procfieldid", "c_procid", "c_procfieldname", "c_procfieldalias", "c_datatype",
                        "c_dataformat", "c_procfielddesc", "c_index"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.INTEGER},
                new boolean[]{false, true, true, true, true, true, true, true},
                new String[]{"c_procfieldid"});
        // t_basicprocfield has the same shape as t_basicproc: STRING columns and a trailing
        // INTEGER c_index, keyed here by c_procfieldid.
        stat.executeUpdate(sql);

        // t_basicprocparam
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_basicprocparam",
                new String[]{"c_procparamid", "c_procid", "c_procparamname", "c_procparamalias", "c_datatype",
                        "c_procparamdesc", "c_index"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.STRING, ValueType.INTEGER},
                new boolean[]{false, true, true, true, true, true, true},
                new String[]{"c_procparamid"});
        // t_basicprocparam ends with the same INTEGER c_index as t_basicprocfield but has no
        // c_dataformat column.
        stat.executeUpdate(sql);

        // t_basictable
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_basictable",
                new String[]{"c_btableid", "c_datasrcid", "c_schema", "c_btablename", "c_btablealias", "c_btabledesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true},
                new String[]{"c_btableid"});
        // t_basictable is six STRING columns keyed by c_btableid.
        stat.executeUpdate(sql);

        // t_bizattr
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_bizattr",
                new String[]{"c_attrid", "c_themeid", "c_objectid", "c_datasrcid", "c_attrname", "c_attralias",
                        "c_expression", "c_datatype", "c_dataformat", "c_condition", "c_attrdesc", "c_isingroup"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.STRING, ValueType.STRING,
                        ValueType.ASCII, ValueType.STRING, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true, true, true, true, true, true, true},
                new String[]{"c_attrid"});
        // t_bizattr is the first table with ValueType.ASCII columns, used for c_expression and
        // c_condition. Its three parallel arrays each hold twelve entries, and adding a column
        // means extending all three at the same position.
        stat.executeUpdate(sql);

        // t_bizobject
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_bizobject",
                new String[]{"c_objectid", "c_themeid", "c_datasrcid", "c_pobjectid", "c_objectname", "c_objectalias",
                        "c_objectdesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.STRING, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true, true},
                new String[]{"c_objectid"});
        // t_bizobject holds both c_themeid and c_pobjectid beside its key c_objectid; all seven
        // columns are STRING.
        stat.executeUpdate(sql);

        // t_biztheme
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_biztheme",
                new String[]{"c_themeid", "c_datasrcid", "c_viewid", "c_themename", "c_themealias", "c_themedesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true},
                new String[]{"c_themeid"});
        // t_biztheme is six STRING columns keyed by c_themeid, with a c_viewid column named like
        // t_bizview's key.
        stat.executeUpdate(sql);

        // t_bizview
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_bizview",
                new String[]{"c_viewid", "c_datasrcid", "c_viewname", "c_viewalias", "c_viewdefine", "c_viewdesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.ASCII, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true},
                new String[]{"c_viewid"});
        // t_bizview stores c_viewdefine as ASCII, the only non-STRING column in this table.
        stat.executeUpdate(sql);

        // t_bizviewfield
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_bizviewfield",
                new String[]{"c_fieldid", "c_viewid", "c_fieldname", "c_fieldalias", "c_fielddesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING},
                new boolean[]{false, true, true, true, true},
                new String[]{"c_fieldid"});
        // t_bizviewfield is five STRING columns keyed by c_fieldid; t_calcfield uses the same key
        // column name in a separate table.
        stat.executeUpdate(sql);

        // t_calcfield
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_calcfield",
                new String[]{"c_fieldid", "c_datasrcid", "c_fieldname", "c_fieldalias", "c_fieldexp", "c_datatype",
                        "c_dataformat", "c_condition", "c_fielddesc", "c_isingroup"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.ASCII, ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.STRING,
                        ValueType.STRING},
                new boolean[]{false, true, true, true, true, true, true, true, true, true},
                new String[]{"c_fieldid"});
        // t_calcfield has two ASCII columns, c_fieldexp and c_condition, the same
        // expression-and-condition pairing as t_bizattr, and also ends with c_isingroup as STRING.
        stat.executeUpdate(sql);

        // t_dataformat
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_dataformat",
                new String[]{"c_name", "c_type", "c_prefix", "c_suffix", "c_viewtype", "c_decimal", "c_scale", "c_date",
                        "c_time"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.INTEGER, ValueType.DOUBLE, ValueType.STRING, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true, true, true, true},
                new String[]{"c_name"});
        // t_dataformat must exist before insertData writes its six rows. Its INTEGER c_decimal and
        // DOUBLE c_scale match the setInt and setDouble calls used for them there.
        stat.executeUpdate(sql);

        // t_datasource
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_datasource",
                new String[]{"c_datasrcid", "c_datasrcname", "c_datasrcalias", "c_user", "c_password", "c_drivertype",
                        "c_driver", "c_url", "c_maxconnum", "c_validation", "c_datasrcdesc", "c_dbcharset"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.INTEGER,
                        ValueType.STRING, ValueType.STRING, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true, true, true, true, true, true, true},
                new String[]{"c_datasrcid"});
        // In t_datasource, c_maxconnum is the only INTEGER column; the other eleven are STRING.
        stat.executeUpdate(sql);

        // t_exceltemplate
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_exceltemplate",
                new String[]{"c_templateid", "c_viewid", "c_exceltemplate", "c_exceldefine"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.ASCII},
                new boolean[]{false, true, true, true},
                new String[]{"c_templateid"});
        // t_exceltemplate holds two ASCII columns, c_exceltemplate and c_exceldefine, beside its
        // key and c_viewid.
        stat.executeUpdate(sql);

        // t_filter
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_filter",
                new String[]{"c_filterid", "c_datasrcid", "c_filtername", "c_filteralias", "c_filterexp", "c_filterdesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.ASCII, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true},
                new String[]{"c_filterid"});
        // t_filter keeps its expression in the ASCII column c_filterexp.
        stat.executeUpdate(sql);

        // t_funclist
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_funclist",
                new String[]{"c_funcid", "c_funcname", "c_funcalias", "c_funcdesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING},
                new boolean[]{false, true, true, true},
                new String[]{"c_funcid"});
        // t_funclist is keyed by c_funcid, so the eight function ids inserted later must be
        // distinct.
        stat.executeUpdate(sql);

        // t_group
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_group",
                new String[]{"c_groupid", "c_pgroupid", "c_groupname", "c_groupalias", "c_groupdesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING},
                new boolean[]{false, true, true, true, true},
                new String[]{"c_groupid"});
        // t_group is keyed by c_groupid. c_pgroupid is flagged true like every other non-key
        // column, and insertData stores NULL in it for GROUP.
        stat.executeUpdate(sql);

        // t_group_role
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_group_role",
                new String[]{"c_id", "c_roleid", "c_groupid", "c_isdescend"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.INTEGER},
                new boolean[]{false, true, true, true},
                new String[]{"c_id"});
        // t_group_role is keyed by its own c_id rather than by the role and group pair, and stores
        // c_isdescend as INTEGER.
        stat.executeUpdate(sql);

        // t_group_user
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_group_user",
                new String[]{"c_groupid", "c_userid"},
                new ValueType[]{ValueType.STRING, ValueType.STRING},
                new boolean[]{true, true},
                new String[]{});
        // t_group_user has an empty key array and true for both of its flags.
        stat.executeUpdate(sql);

        // t_jumprule
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_jumprule",
                new String[]{"c_id", "c_name", "c_alias", "c_desc", "c_matcher", "c_display", "c_action"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.ASCII, ValueType.ASCII, ValueType.ASCII},
                new boolean[]{false, true, true, true, true, true, true},
                new String[]{"c_id"});
        // t_jumprule stores c_matcher, c_display and c_action as ASCII.
        stat.executeUpdate(sql);

        // t_operationlog
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_operationlog",
                new String[]{"c_id", "c_username", "c_type", "c_detail", "c_time"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.DATETIME},
                new boolean[]{false, true, true, true, true},
                new String[]{"c_id"});
        // Apart from t_restree, t_operationlog is the only table with a DATETIME column, c_time.
        stat.executeUpdate(sql);

        // t_parameter
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_parameter",
                new String[]{"c_paramid", "c_datasrcid", "c_paramname", "c_paramalias", "c_paramtype", "c_paramdesc",
                        "c_standbytype", "c_standby", "c_defaulttype", "c_default", "c_isdisplay", "c_ismanual",
                        "c_comptype", "c_compdefine", "c_roottype", "c_root", "c_treeexttype", "c_checkinstandby",
                        "c_multselect"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.STRING,
                        ValueType.ASCII, ValueType.INTEGER, ValueType.INTEGER, ValueType.STRING, ValueType.ASCII,
                        ValueType.STRING, ValueType.ASCII, ValueType.STRING, ValueType.STRING, ValueType.INTEGER},
                new boolean[]{false, true, true, true, true, true, true, true, true, true, true, true, true, true,
                        true, true, true, true, true},
                new String[]{"c_paramid"});
        // t_parameter is the widest table, with nineteen columns. c_isdisplay, c_ismanual and
        // c_multselect are INTEGER, and c_standby, c_default, c_compdefine and c_root are ASCII.
        // All three arrays list nineteen entries in the same order.
        stat.executeUpdate(sql);

        // t_portal
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_portal",
                new String[]{"c_id", "c_content"},
                new ValueType[]{ValueType.STRING, ValueType.ASCII},
                new boolean[]{false, true},
                new String[]{"c_id"});
        // t_portal is just a key and one ASCII column, c_content.
        stat.executeUpdate(sql);

        // t_report
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_report",
                new String[]{"c_reportid", "c_reportname", "c_reportalias", "c_reporttype", "c_content", "c_desc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.ASCII, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true},
                new String[]{"c_reportid"});
        // t_report keeps c_content as ASCII and its other five columns as STRING.
        stat.executeUpdate(sql);

        // t_restree
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_restree",
                new String[]{"c_resid", "c_resname", "c_resalias", "c_pid", "c_restype", "c_order", "c_perm",
                        "c_resdesc", "c_created", "c_lastmodified"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.INTEGER, ValueType.ASCII, ValueType.STRING, ValueType.DATETIME,
                        ValueType.DATETIME},
                new boolean[]{false, true, true, true, true, true, true, true, true, true},
                new String[]{"c_resid"});
        // t_restree's types match the setters insertData uses for it: setInt for c_order,
        // setString or a CLOB-typed null for the ASCII c_perm, and setTimestamp for the two
        // DATETIME columns.
        stat.executeUpdate(sql);

        // t_role
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_role",
                new String[]{"c_roleid", "c_rolename", "c_rolealias", "c_groupid", "c_roledesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING},
                new boolean[]{false, true, true, true, true},
                new String[]{"c_roleid"});
        // t_role is keyed by c_roleid, so the four role ids seeded later must be distinct.
        stat.executeUpdate(sql);

        // t_role_func
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_role_func",
                new String[]{"c_roleid", "c_funcid"},
                new ValueType[]{ValueType.STRING, ValueType.STRING},
                new boolean[]{true, true},
                new String[]{});
        // t_role_func has an empty key list, like t_group_user and t_user_role.
        stat.executeUpdate(sql);

        // t_rowpermission
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_rowpermission",
                new String[]{"c_id", "c_btableid", "c_expression"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.ASCII},
                new boolean[]{false, true, true},
                new String[]{"c_id"});
        // t_rowpermission holds a key, c_btableid and one ASCII expression column.
        stat.executeUpdate(sql);

        // t_scheduletask
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_scheduletask",
                new String[]{"c_scheduletaskid", "c_scheduletaskname", "c_scheduletaskalias", "c_scheduletaskstatus",
                        "c_scheduletaskdefine", "c_scheduletaskdesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true},
                new String[]{"c_scheduletaskid"});
        // t_scheduletask keeps all six columns as STRING, c_scheduletaskdefine included, whereas
        // c_viewdefine, c_exceldefine and c_compdefine elsewhere are ASCII.
        stat.executeUpdate(sql);

        // t_systemconfig
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_systemconfig",
                new String[]{"c_key", "c_value", "c_long"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.ASCII},
                new boolean[]{false, true, true},
                new String[]{"c_key"});
        // t_systemconfig is keyed by c_key with c_long as ASCII; insertData fills c_value and
        // leaves c_long NULL.
        stat.executeUpdate(sql);

        // t_tablelink
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_tablelink",
                new String[]{"c_tablelinkid", "c_srctableid", "c_srcfieldid", "c_desttableid", "c_destfieldid", "c_linktype", "c_expression"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.STRING, ValueType.ASCII},
                new boolean[]{false, true, true, true, true, true, true},
                new String[]{"c_tablelinkid"});
        // t_tablelink holds source and destination table and field ids and c_linktype as STRING,
        // with c_expression as ASCII.
        stat.executeUpdate(sql);
        // t_tablelinkview
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_tablelinkview",
                new String[]{"c_viewid", "c_datasrcid", "c_viewname", "c_viewalias", "c_viewdefine", "c_tablelist", "c_viewdesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.ASCII, ValueType.ASCII, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true, true},
                new String[]{"c_viewid"});
        // t_tablelinkview uses the same key column name as t_bizview, c_viewid, but is a separate
        // table; c_viewdefine and c_tablelist are ASCII.
        stat.executeUpdate(sql);

        // t_test
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_test",
                new String[]{"c_id"},
                new ValueType[]{ValueType.STRING},
                new boolean[]{true},
                new String[]{});
        // t_test has one STRING column, flagged true, and no key.
        stat.executeUpdate(sql);

        // t_transformrule
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_transformrule",
                new String[]{"c_transformid", "c_datasrcid", "c_transformname", "c_transformalias",
                        "c_transformtype", "c_transformrule", "c_ruledefine", "c_transformdesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.ASCII, ValueType.STRING, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true, true, true},
                new String[]{"c_transformid"});
        // t_transformrule stores c_transformrule as ASCII but c_ruledefine as STRING.
        stat.executeUpdate(sql);

        // t_urllink
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_urllink",
                new String[]{"c_id", "c_name", "c_alias", "c_desc", "c_url", "c_setting"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.ASCII, ValueType.ASCII},
                new boolean[]{false, true, true, true, true, true},
                new String[]{"c_id"});
        // t_urllink keeps c_url and c_setting as ASCII.
        stat.executeUpdate(sql);

        // t_user
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_user",
                new String[]{"c_userid", "c_username", "c_useralias", "c_userpwd", "c_userdesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING},
                new boolean[]{false, true, true, true, true},
                new String[]{"c_userid"});
        // t_user is keyed by c_userid; ADMIN and USER are the rows inserted into it later.
        stat.executeUpdate(sql);

        // t_user_role
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_user_role",
                new String[]{"c_roleid", "c_userid"},
                new ValueType[]{ValueType.STRING, ValueType.STRING},
                new boolean[]{true, true},
                new String[]{});
        // t_user_role has an empty key list and both flags true.
        stat.executeUpdate(sql);

        // t_userconfig
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_userconfig",
                new String[]{"c_userid", "c_key", "c_value", "c_long"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.ASCII},
                new boolean[]{false, false, true, true},
                new String[]{"c_key", "c_userid"});
        // t_userconfig is the only table with a two-column key. The key list gives c_key before
        // c_userid, the reverse of their column order, and both key columns carry false.
        stat.executeUpdate(sql);

        // t_userproperty
        sql = UpgradeHelper.getCreateSQL(
                type,
                "t_userproperty",
                new String[]{"c_userproid", "c_datasrcid", "c_userproname", "c_userproalias", "c_type", "c_expression",
                        "c_userprodesc"},
                new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
                        ValueType.STRING, ValueType.ASCII, ValueType.STRING},
                new boolean[]{false, true, true, true, true, true, true},
                new String[]{"c_userproid"});
        // t_userproperty is the last table created; its c_expression is ASCII.
        stat.executeUpdate(sql);

        // Closed once every table exists, before doUpgrade moves on to insertData.
        stat.close();
    }

    /**
     * Returns a constant version string. This class neither reads it from nor writes it to the
     * database, and it differs from the DATABASE_VERSION text seeded into t_systemconfig.
     */
    public String getNewVersion() {
        return "0.0.1";
    }

}
