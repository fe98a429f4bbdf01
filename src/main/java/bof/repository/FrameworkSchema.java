/*
 * Creates the framework's own tables on an empty repository and fills them with the initial
 * groups, roles, users, resource tree nodes and settings. DAOModule calls isNew, then create, then
 * commits; both methods work on the caller's connection and leave the commit to it. Table DDL
 * comes from UpgradeHelper.getCreateSQL for the given database type, and rows go in through one
 * prepared statement per table.
 */
package bof.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import bof.util.DBType;
import bof.util.ValueType;

/**
 * 框架自己的表：在新的知识库上建表并写入初始数据（列与数据取自 bof.oltp.upgrade.CopyOfUpgradeTask_New，
 * 另加 t_user.c_isenabled、t_funclist.c_sysid、t_funclist.c_pfuncid，以及 com.galtanor.systemmanager.OperationLog
 * 查询的 t_operationlog.c_useralias）；版本号 DATABASE_VERSION 由升级链写入。
 */
class FrameworkSchema {

	private static final ValueType S = ValueType.STRING;

	private static final ValueType I = ValueType.INTEGER;

	private static final ValueType A = ValueType.ASCII;

	private static final ValueType T = ValueType.DATETIME;

	/** 资源树节点的权限：ADMINS 可读（含下级） */
	private static final String ADMINS_READ = "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>";

	/** 资源树节点的权限：继承，ADMIN 用户 */
	private static final String INHERITED_ADMIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Permissions inherited=\"true\" user=\"ADMIN\" version=\"1.0\"/>";

	/** 资源树节点的权限：继承，ADMINS 角色 */
	private static final String INHERITED_ADMINS = "<Permissions inherited=\"true\" role=\"ADMINS\"/>";

	/** 初始数据的创建时间 */
	private static final Timestamp CREATED = new Timestamp(1188962857000L);

	/**
	 * Only static helpers, so no instances are made.
	 */
	private FrameworkSchema() {
	}

	/**
	 * 知识库还没有框架的表（t_systemconfig 不能查询）时返回 true。
	 */
	static boolean isNew(Connection conn) throws SQLException {
		// Probes t_systemconfig; any SQLException, not only a missing table, counts as a new
		// repository.
		Statement stmt = conn.createStatement();
		try {
			// The result set is closed at once, since only success or failure matters.
			stmt.executeQuery("select count(*) from t_systemconfig").close();
			return false;
		} catch (SQLException e) {
			// Rolls back the failed probe so that the transaction create goes on to use starts
			// clean.
			conn.rollback();
			return true;
		} finally {
			stmt.close();
		}
	}

	static void create(Connection conn, DBType type) throws SQLException {
		Statement stmt = conn.createStatement();
		try {
			// Each call pairs columns and types by index, so both arrays must be the same length;
			// the trailing arguments name the primary key. Tables given no key, such as
			// t_group_user, get every column nullable.
			createTable(stmt, type, "t_funclist", new String[] { "c_funcid", "c_funcname", "c_funcalias", "c_funcdesc",
					"c_sysid", "c_pfuncid" }, new ValueType[] { S, S, S, S, S, S }, "c_funcid");
			createTable(stmt, type, "t_group", new String[] { "c_groupid", "c_pgroupid", "c_groupname", "c_groupalias",
					"c_groupdesc" }, new ValueType[] { S, S, S, S, S }, "c_groupid");
			createTable(stmt, type, "t_group_role", new String[] { "c_id", "c_roleid", "c_groupid", "c_isdescend" },
					new ValueType[] { S, S, S, I }, "c_id");
			createTable(stmt, type, "t_group_user", new String[] { "c_groupid", "c_userid" }, new ValueType[] { S, S });
			createTable(stmt, type, "t_operationlog", new String[] { "c_id", "c_username", "c_useralias", "c_type",
					"c_detail", "c_time" }, new ValueType[] { S, S, S, S, S, T }, "c_id");
			// c_perm is ASCII and holds the permission XML, and c_created and c_lastmodified are
			// date-time columns filled from CREATED.
			createTable(stmt, type, "t_restree", new String[] { "c_resid", "c_resname", "c_resalias", "c_pid",
					"c_restype", "c_order", "c_perm", "c_resdesc", "c_created", "c_lastmodified" }, new ValueType[] { S,
					S, S, S, S, I, A, S, T, T }, "c_resid");
			createTable(stmt, type, "t_role", new String[] { "c_roleid", "c_rolename", "c_rolealias", "c_groupid",
					"c_roledesc" }, new ValueType[] { S, S, S, S, S }, "c_roleid");
			createTable(stmt, type, "t_role_func", new String[] { "c_roleid", "c_funcid" }, new ValueType[] { S, S });
			createTable(stmt, type, "t_systemconfig", new String[] { "c_key", "c_value", "c_long" }, new ValueType[] {
					S, S, A }, "c_key");
			createTable(stmt, type, "t_test", new String[] { "c_id" }, new ValueType[] { S });
			createTable(stmt, type, "t_user", new String[] { "c_userid", "c_username", "c_useralias", "c_userpwd",
					"c_userdesc", "c_isenabled" }, new ValueType[] { S, S, S, S, S, I }, "c_userid");
			createTable(stmt, type, "t_user_role", new String[] { "c_roleid", "c_userid" }, new ValueType[] { S, S });
		} finally {
			// Every table is created before any insert, and the statement is closed even if one
			// creation fails.
			stmt.close();
		}

		// Each row lists its values in the order of the column array; the null parent id is
		// written through setNull.
		insert(conn, "t_group", new String[] { "c_groupid", "c_pgroupid", "c_groupname", "c_groupalias", "c_groupdesc" },
				new Object[][] { { "GROUP", null, "默认组", "默认组", "系统默认组" } });
		// Links role USERS to group GROUP with c_isdescend 1.
		insert(conn, "t_group_role", new String[] { "c_id", "c_roleid", "c_groupid", "c_isdescend" },
				new Object[][] { { "GROUP_ROLE", "USERS", "GROUP", 1 } });
		insert(conn, "t_group_user", new String[] { "c_groupid", "c_userid" }, new Object[][] { { "GROUP", "ADMIN" },
				{ "GROUP", "USER" } });
		// Each node row holds eight values, c_resid through c_resdesc; the two timestamps are
		// appended by the loop below. A null c_pid, as on DATASOURCES, leaves the node without a
		// parent, while child rows name their parent's c_resid, for example func_DoubleValue under
		// catalog_number under FUNCTIONS. ROLE_MANAGER is the one node with a null c_perm.
		Object[][] nodes = new Object[][] {
			{ "ADVANCED_SECURITY", "高级管理", "高级管理", null, "ADVANCED_SECURITY", 750, "<Permissions inherited=\"false\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>", "高级管理" },
			{ "BUSINESS_THEMES", "业务主题", "业务主题", null, "BUSINESS_THEMES", 850, ADMINS_READ, "业务主题" },
			{ "catalog_number", "catalog_number", "数值", "FUNCTIONS", "FUNCTIONS", 10000, ADMINS_READ, "数值的函数" },
			{ "catalog_string", "catalog_string", "字符串", "FUNCTIONS", "FUNCTIONS", 10000, ADMINS_READ, "字符串的函数" },
			{ "DATAFORMATS", "数据格式", "数据格式", "ADVANCED_SECURITY", "DATAFORMATS", 550, INHERITED_ADMIN, "数据格式" },
			{ "DATASOURCES", "数据源", "数据源", null, "DATASOURCES", 900, ADMINS_READ, "数据源" },
			{ "DEFAULT_TREENODE", "根目录", "根目录", null, "DEFAULT_TREENODE", 700, ADMINS_READ, "根目录" },
			{ "FUNCTIONS", "函数", "函数", null, "FUNCTIONS", 800, ADMINS_READ, "函数" },
			{ "func_CurrentUserAlias", "CurrentUserAlias", "CurrentUserAlias", "catalog_string", "FUNCTION", 10000, ADMINS_READ, "当前用户别名。无参数" },
			{ "func_CurrentUserGroupName", "CurrentUserGroupName", "CurrentUserGroupName", "catalog_string", "FUNCTION", 10000, ADMINS_READ, "获取用户当前组的名称。无参数" },
			{ "func_CurrentUserID", "CurrentUserID", "CurrentUserID", "catalog_string", "FUNCTION", 10000, ADMINS_READ, "当前用户ID。无参数" },
			{ "func_CurrentUserName", "CurrentUserName", "CurrentUserName", "catalog_string", "FUNCTION", 10000, ADMINS_READ, "当前用户名。无参数" },
			{ "func_DoubleValue", "DoubleValue", "DoubleValue", "catalog_number", "FUNCTION", 10000, ADMINS_READ, "双倍" },
			{ "func_GetUserProperty", "GetUserProperty", "GetUserProperty", "catalog_string", "FUNCTION", 10000, ADMINS_READ, "获取用户属性。参数1：propertyName[字符串]" },
			{ "JUMPRULES", "跳转规则", "跳转规则", "ADVANCED_SECURITY", "JUMPRULES", 750, INHERITED_ADMINS, "跳转规则" },
			{ "MACROS", "报表宏", "报表宏", "ADVANCED_SECURITY", "MACROS", 800, INHERITED_ADMIN, "报表宏" },
			{ "OPTIONS", "系统选项", "系统选项", "ADVANCED_SECURITY", "OPTIONS", 0, INHERITED_ADMIN, "系统选项" },
			{ "PARAMS", "参数", "参数", null, "PARAMS", 830, ADMINS_READ, "参数" },
			{ "PORTAL_PAGE", "公用主页", "公用主页", null, "PORTAL_PAGE", 0, ADMINS_READ, "公用主页" },
			{ "ROLE_MANAGER", "角色管理", "角色管理", "SECURITY_MANAGER", "ROLE_MANAGER", 900, null, "角色管理" },
			{ "ROW_PERMISSION", "数据行权限", "数据行权限", "ADVANCED_SECURITY", "ROW_PERMISSION", 650, INHERITED_ADMINS, "数据行权限管理" },
			{ "SECURITY_MANAGER", "安全管理", "安全管理", null, "SECURITY_MANAGER", 1000, "<Permissions inherited=\"YES\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\" role=\"GROUPADMINS\"/></Permissions>", "安全管理" },
			{ "TRANSFORMRULES", "转换规则", "转换规则", "ADVANCED_SECURITY", "TRANSFORMRULES", 600, INHERITED_ADMIN, "转换规则" },
			{ "USER_PROPERTIES", "用户属性", "用户属性", "ADVANCED_SECURITY", "USER_PROPERTIES", 700, INHERITED_ADMINS, "用户属性" }
		};
		// Example: an eight-value row is padded with nulls to ten, then positions 8 and 9 get
		// CREATED, so every node carries the same creation and modification time.
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = Arrays.copyOf(nodes[i], 10);
			nodes[i][8] = CREATED;
			nodes[i][9] = CREATED;
		}
		// Children such as catalog_number are inserted before their parent FUNCTIONS; createTable
		// is given no references between tables, so the order does not matter here.
		insert(conn, "t_restree", new String[] { "c_resid", "c_resname", "c_resalias", "c_pid", "c_restype", "c_order",
				"c_perm", "c_resdesc", "c_created", "c_lastmodified" }, nodes);
		// Four roles, all in group GROUP.
		insert(conn, "t_role", new String[] { "c_roleid", "c_rolename", "c_rolealias", "c_groupid", "c_roledesc" },
				new Object[][] { { "ADMINS", "Admins", "管理角色", "GROUP", "系统管理员" },
						{ "GROUPADMINS", "GroupAdmins", "组管理员角色", "GROUP", "组管理员角色" },
						{ "POWERUSERS", "PowerUsers", "高级用户角色", "GROUP", "高级用户角色" },
						{ "USERS", "Users", "普通角色", "GROUP", "普通角色" } });
		// Settings are stored as strings, with c_long left null.
		insert(conn, "t_systemconfig", new String[] { "c_key", "c_value", "c_long" }, new Object[][] {
				{ "MEMDB_MAXROW", "1000", null }, { "QUERY_DEFAULT_ROWS", "100", null } });
		insert(conn, "t_test", new String[] { "c_id" }, new Object[][] { { "test" } });
		// 口令为 "0" 加口令的 MD5（小写十六进制）：manager、user
		insert(conn, "t_user", new String[] { "c_userid", "c_username", "c_useralias", "c_userpwd", "c_userdesc",
				"c_isenabled" }, new Object[][] { { "ADMIN", "admin", "管理员", "01d0258c2440a8d19e716292b231e3190", "系统管理员", 1 },
				{ "USER", "user", "普通用户", "0ee11cbb19052e40b07aac0ca060c23ee", "系统中的普通用户", 1 } });
		// ADMIN holds ADMINS and POWERUSERS, and USER holds USERS.
		insert(conn, "t_user_role", new String[] { "c_roleid", "c_userid" }, new Object[][] { { "ADMINS", "ADMIN" },
				{ "POWERUSERS", "ADMIN" }, { "USERS", "USER" } });
	}

	/**
	 * 建表：主键列 NOT NULL，其余列可为空。
	 */
	private static void createTable(Statement stmt, DBType type, String table, String[] columns, ValueType[] types,
			String... primaryKey) throws SQLException {
		// A column is nullable unless it is named in primaryKey. Example: for t_group_role with
		// key c_id, c_id is NOT NULL, while c_roleid, c_groupid and c_isdescend may be null.
		boolean[] nullable = new boolean[columns.length];
		for (int i = 0; i < columns.length; i++) {
			nullable[i] = !Arrays.asList(primaryKey).contains(columns[i]);
		}
		stmt.executeUpdate(UpgradeHelper.getCreateSQL(type, table, columns, types, nullable, primaryKey));
	}

	private static void insert(Connection conn, String table, String[] columns, Object[][] rows) throws SQLException {
		// Builds one parameterised statement. Example: t_group_user gives insert into
		// t_group_user(c_groupid, c_userid) values(?, ?).
		StringBuilder sql = new StringBuilder("insert into ").append(table).append('(');
		StringBuilder values = new StringBuilder(") values(");
		for (int i = 0; i < columns.length; i++) {
			sql.append(i > 0 ? ", " : "").append(columns[i]);
			values.append(i > 0 ? ", ?" : "?");
		}
		PreparedStatement prep = conn.prepareStatement(sql.append(values).append(')').toString());
		try {
			for (Object[] row : rows) {
				// JDBC parameters are 1-based, hence i + 1; each row should have one value per
				// column.
				for (int i = 0; i < row.length; i++) {
					if (row[i] == null) {
						// Nulls are typed VARCHAR, and the nulls in the data above all fall in
						// string or ASCII columns.
						prep.setNull(i + 1, Types.VARCHAR);
					} else {
						prep.setObject(i + 1, row[i]);
					}
				}
				// The same prepared statement is executed once per row.
				prep.executeUpdate();
			}
		} finally {
			prep.close();
		}
	}
}
