/*
 * Builds DDL for upgrade steps as static methods. Each method first validates the database type
 * through the DAO module's dialect lookup and then passes its arguments unchanged to SQLHelper.
 */
package bof.repository;

import bof.util.DBType;
import bof.util.ValueType;

import com.galtanor.uniondata.SQLHelper;

/**
 * 升级步骤用的 DDL：交给 com.galtanor.uniondata.SQLHelper 按数据库类型生成，不能做知识库的数据库类型先被拒绝。
 */
public class UpgradeHelper {

	private UpgradeHelper() {
	}

	/**
	 * 没有 Hibernate 方言、不能做知识库的数据库类型抛出 REPOSITORY_UNSUPPORT_TYPE。
	 */
	private static DBType checkType(DBType type) {
		// Called only for its exception; the returned dialect is discarded.
		DAOModule.getDialect(type);
		return type;
	}

	public static String getCreateSQL(DBType type, String table, String[] columns, ValueType[] types,
			boolean[] nullable, String[] primaryKey) {
		// checkType runs as the first argument is evaluated, so an unsupported type fails before
		// any SQL is built.
		return SQLHelper.getCreateSQL(checkType(type), table, columns, types, nullable, primaryKey);
	}

	public static String getAddColumnSQL(DBType type, String table, String column, ValueType valueType,
			boolean nullable) {
		return SQLHelper.getAddColumnSQL(checkType(type), table, column, valueType, nullable);
	}

	public static String getDropColumnSQL(DBType type, String table, String column) {
		return SQLHelper.getDropColumnSQL(checkType(type), table, column);
	}

	public static String alertColumnLength(DBType type, String table, String column, int length) {
		return SQLHelper.alertColumnLength(checkType(type), table, column, length);
	}
}
