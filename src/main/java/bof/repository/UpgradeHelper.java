package bof.repository;

import java.util.EnumMap;
import java.util.Map;

import bof.BOFException;
import bof.util.DBType;
import bof.util.ValueType;

/**
 * 升级步骤用的 DDL：每个方法按数据库类型生成一条语句（不带分号）。
 */
public class UpgradeHelper {

	/** 默认的列类型 */
	private static final Map<ValueType, String> DEFAULT_TYPES = new EnumMap<ValueType, String>(ValueType.class);

	/** 各数据库与默认不同的列类型；不在表中的数据库不能做知识库 */
	private static final Map<DBType, Map<ValueType, String>> COLUMN_TYPES = new EnumMap<DBType, Map<ValueType, String>>(DBType.class);

	static {
		DEFAULT_TYPES.put(ValueType.STRING, "VARCHAR(255)");
		DEFAULT_TYPES.put(ValueType.INTEGER, "INTEGER");
		DEFAULT_TYPES.put(ValueType.DOUBLE, "DOUBLE");
		DEFAULT_TYPES.put(ValueType.DATE, "DATE");
		DEFAULT_TYPES.put(ValueType.TIME, "TIME");
		DEFAULT_TYPES.put(ValueType.DATETIME, "TIMESTAMP");
		DEFAULT_TYPES.put(ValueType.ASCII, "CLOB");
		DEFAULT_TYPES.put(ValueType.BINARY, "BLOB");

		Map<ValueType, String> map = types(DBType.HSQL);
		map.put(ValueType.ASCII, "LONGVARCHAR");
		map.put(ValueType.BINARY, "LONGVARBINARY");

		map = types(DBType.MYSQL);
		map.put(ValueType.DATETIME, "DATETIME");
		map.put(ValueType.ASCII, "LONGTEXT");
		map.put(ValueType.BINARY, "LONGBLOB");

		map = types(DBType.ORACLE);
		map.put(ValueType.STRING, "VARCHAR2(255)");
		map.put(ValueType.DOUBLE, "NUMBER");
		map.put(ValueType.TIME, "DATE");
		COLUMN_TYPES.put(DBType.ORACLE_OCI, map);

		map = types(DBType.DB2);
		map.put(ValueType.ASCII, "CLOB(1000000000)");
		COLUMN_TYPES.put(DBType.DB2_V9, map);
		COLUMN_TYPES.put(DBType.DB2_400, map);

		map = types(DBType.MSSQL);
		map.put(ValueType.DOUBLE, "FLOAT");
		map.put(ValueType.DATE, "DATETIME");
		map.put(ValueType.TIME, "DATETIME");
		map.put(ValueType.DATETIME, "DATETIME");
		map.put(ValueType.ASCII, "TEXT");
		map.put(ValueType.BINARY, "IMAGE");
		COLUMN_TYPES.put(DBType.SYBASE, map);

		map = types(DBType.INFORMIX);
		map.put(ValueType.DOUBLE, "FLOAT");
		map.put(ValueType.TIME, "DATETIME HOUR TO SECOND");
		map.put(ValueType.DATETIME, "DATETIME YEAR TO SECOND");
		map.put(ValueType.ASCII, "TEXT");
		map.put(ValueType.BINARY, "BYTE");

		map = types(DBType.TERADATA);
		map.put(ValueType.DOUBLE, "DOUBLE PRECISION");
		COLUMN_TYPES.put(DBType.TERADATA_V12, map);
	}

	private UpgradeHelper() {
	}

	private static Map<ValueType, String> types(DBType type) {
		Map<ValueType, String> map = new EnumMap<ValueType, String>(ValueType.class);
		COLUMN_TYPES.put(type, map);
		return map;
	}

	/**
	 * 列类型，例如 HSQL 的 ASCII 为 LONGVARCHAR。
	 */
	private static String getColumnType(DBType type, ValueType valueType) {
		String sql = checkType(type).get(valueType);
		if (sql == null) {
			sql = DEFAULT_TYPES.get(valueType);
		}
		if (sql == null) {
			throw new BOFException(DAOErrorCode.REPOSITORY_UNSUPPORT_TYPE).setDetail(type + " " + valueType);
		}
		return sql;
	}

	/**
	 * 数据库类型的列类型表；不能做知识库的类型抛出 REPOSITORY_UNSUPPORT_TYPE。
	 */
	private static Map<ValueType, String> checkType(DBType type) {
		Map<ValueType, String> map = COLUMN_TYPES.get(type);
		if (map == null) {
			throw new BOFException(DAOErrorCode.REPOSITORY_UNSUPPORT_TYPE).setDetail(String.valueOf(type));
		}
		return map;
	}

	/**
	 * 可为空的列：SQL Server 与 Sybase 的列默认不一定可为空，写明 NULL；其它数据库不写。
	 */
	private static String nullSQL(DBType type, boolean nullable) {
		if (!nullable) {
			return " NOT NULL";
		}
		return type == DBType.MSSQL || type == DBType.SYBASE ? " NULL" : "";
	}

	/**
	 * CREATE TABLE：nullable[i] 为 false 的列 NOT NULL，primaryKey 为 null 或空时不建主键。
	 */
	public static String getCreateSQL(DBType type, String table, String[] columns, ValueType[] types,
			boolean[] nullable, String[] primaryKey) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(columns[i]).append(' ').append(getColumnType(type, types[i])).append(nullSQL(type, nullable[i]));
		}
		if (primaryKey != null && primaryKey.length > 0) {
			sql.append(", PRIMARY KEY (");
			for (int i = 0; i < primaryKey.length; i++) {
				sql.append(i > 0 ? ", " : "").append(primaryKey[i]);
			}
			sql.append(')');
		}
		sql.append(')');
		if (type == DBType.MYSQL) {
			sql.append(" ENGINE=InnoDB");
		}
		return sql.toString();
	}

	/**
	 * ALTER TABLE ADD：DB2 与 MySQL 写 ADD COLUMN。
	 */
	public static String getAddColumnSQL(DBType type, String table, String column, ValueType valueType,
			boolean nullable) {
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(table);
		switch (type) {
		case DB2:
		case DB2_V9:
		case DB2_400:
		case MYSQL:
			sql.append(" ADD COLUMN ");
			break;
		default:
			sql.append(" ADD ");
		}
		return sql.append(column).append(' ').append(getColumnType(type, valueType)).append(nullSQL(type, nullable))
				.toString();
	}

	/**
	 * ALTER TABLE DROP COLUMN；Informix、Teradata、Sybase 写 DROP。DB2 上表随后要 reorg（由步骤自己做）。
	 */
	public static String getDropColumnSQL(DBType type, String table, String column) {
		checkType(type);
		switch (type) {
		case INFORMIX:
		case TERADATA:
		case TERADATA_V12:
		case SYBASE:
			return "ALTER TABLE " + table + " DROP " + column;
		default:
			return "ALTER TABLE " + table + " DROP COLUMN " + column;
		}
	}

	/**
	 * 把 VARCHAR 列加长到 length。
	 */
	public static String alertColumnLength(DBType type, String table, String column, int length) {
		checkType(type);
		switch (type) {
		case ORACLE:
		case ORACLE_OCI:
			return "ALTER TABLE " + table + " MODIFY (" + column + " VARCHAR2(" + length + "))";
		case MYSQL:
		case SYBASE:
			return "ALTER TABLE " + table + " MODIFY " + column + " VARCHAR(" + length + ")";
		case INFORMIX:
			return "ALTER TABLE " + table + " MODIFY (" + column + " LVARCHAR(" + length + "))";
		case TERADATA:
		case TERADATA_V12:
			// Teradata 用 ADD 改已有列的长度
			return "ALTER TABLE " + table + " ADD " + column + " VARCHAR(" + length + ")";
		case MSSQL:
			return "ALTER TABLE " + table + " ALTER COLUMN " + column + " VARCHAR(" + length + ") NULL";
		default:
			return "ALTER TABLE " + table + " ALTER COLUMN " + column + " SET DATA TYPE VARCHAR(" + length + ")";
		}
	}
}
