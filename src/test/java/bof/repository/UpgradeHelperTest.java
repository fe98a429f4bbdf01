package bof.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import bof.BOFException;
import bof.util.DBType;
import bof.util.ValueType;

/**
 * 升级步骤的 DDL：HSQL 与 MySQL 的语句。
 */
public class UpgradeHelperTest {

	private static final String[] COLUMNS = { "c_id", "c_text", "c_num", "c_scale", "c_time" };

	private static final ValueType[] TYPES = { ValueType.STRING, ValueType.ASCII, ValueType.INTEGER, ValueType.DOUBLE,
			ValueType.DATETIME };

	private static final boolean[] NULLABLE = { false, true, false, true, true };

	@Test
	public void hsqlStatements() {
		assertEquals("CREATE TABLE t_x (c_id VARCHAR(255) NOT NULL, c_text LONGVARCHAR, c_num INTEGER NOT NULL,"
				+ " c_scale DOUBLE, c_time TIMESTAMP, PRIMARY KEY (c_id, c_num))",
				UpgradeHelper.getCreateSQL(DBType.HSQL, "t_x", COLUMNS, TYPES, NULLABLE, new String[] { "c_id", "c_num" }));
		assertEquals("ALTER TABLE t_x ADD c_long LONGVARCHAR",
				UpgradeHelper.getAddColumnSQL(DBType.HSQL, "t_x", "c_long", ValueType.ASCII, true));
		assertEquals("ALTER TABLE t_x DROP COLUMN c_text", UpgradeHelper.getDropColumnSQL(DBType.HSQL, "t_x", "c_text"));
		assertEquals("ALTER TABLE t_datasource ALTER COLUMN c_url SET DATA TYPE VARCHAR(2048)",
				UpgradeHelper.alertColumnLength(DBType.HSQL, "t_datasource", "c_url", 2048));
	}

	@Test
	public void mysqlStatements() {
		assertEquals("CREATE TABLE t_x (c_id VARCHAR(255) NOT NULL, c_text LONGTEXT, c_num INTEGER NOT NULL,"
				+ " c_scale DOUBLE, c_time DATETIME) ENGINE=InnoDB",
				UpgradeHelper.getCreateSQL(DBType.MYSQL, "t_x", COLUMNS, TYPES, NULLABLE, null));
		assertEquals("ALTER TABLE t_x ADD COLUMN c_flag INTEGER",
				UpgradeHelper.getAddColumnSQL(DBType.MYSQL, "t_x", "c_flag", ValueType.INTEGER, true));
		assertEquals("ALTER TABLE t_x DROP COLUMN c_text", UpgradeHelper.getDropColumnSQL(DBType.MYSQL, "t_x", "c_text"));
		assertEquals("ALTER TABLE t_datasource MODIFY c_url VARCHAR(2048)",
				UpgradeHelper.alertColumnLength(DBType.MYSQL, "t_datasource", "c_url", 2048));
	}

	@Test
	public void databaseThatCannotHoldRepositoryIsRefused() {
		try {
			UpgradeHelper.getAddColumnSQL(DBType.EXCEL, "t_x", "c_flag", ValueType.INTEGER, true);
			fail();
		} catch (BOFException e) {
			assertEquals(DAOErrorCode.REPOSITORY_UNSUPPORT_TYPE, e.getErrorCode());
		}
	}
}
