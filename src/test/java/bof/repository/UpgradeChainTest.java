package bof.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;
import org.junit.After;
import org.junit.Test;

import bof.framework.Framework;
import bof.framework.FrameworkConfiguration;
import bof.framework.IFramework;
import bof.framework.IFrameworkConfiguration;

/**
 * 知识库的建立与升级：新库升到 2.0.97，失败的步骤处停下，下次启动从存下的版本继续。
 */
public class UpgradeChainTest {

	/**
	 * Version stored in t_systemconfig once the whole chain has run; every test compares against
	 * it.
	 */
	private static final String LATEST = "2.0.97";

	/**
	 * JUnit makes a new instance for each test, so every test gets its own empty in-memory
	 * database.
	 */
	private final String url = "jdbc:hsqldb:mem:chain" + System.nanoTime();

	@After
	public void clearUrl() {
		// frameworkOnNewRepositoryMakesWholeSchema sets the property without clearing it; clearing
		// here keeps later tests off this url.
		System.clearProperty(DAOModule.URL_PROPERTY);
	}

	private DAOModule startDAOModule() {
		return startDAOModule(url, "bof.oltp.upgrade");
	}

	/**
	 * 按 bof-config.xml 的 &lt;repository&gt; 在 url 上启动数据访问模块（不启动其它模块）。
	 */
	static DAOModule startDAOModule(String url, String upgradePackage) {
		// Set only around activate() and cleared right after, so the url is not left behind for
		// another module.
		System.setProperty(DAOModule.URL_PROPERTY, url);
		final FrameworkConfiguration configuration = FrameworkConfiguration.load(Framework.CONFIG_FILE);
		DAOModule module = new DAOModule();
		// Only the configuration is served; getModule gives null for every name, so no other
		// module is reachable.
		module.setFramework(new IFramework() {
			public IFrameworkConfiguration getFrameworkConfiguraion() {
				return configuration;
			}

			public Object getModule(String name) {
				return null;
			}
		});
		module.setUpgradePackage(upgradePackage);
		module.activate();
		System.clearProperty(DAOModule.URL_PROPERTY);
		return module;
	}

	private Connection connect() throws SQLException {
		// The same url reaches the same in-memory database while it lives; SA with an empty
		// password is the HSQLDB default user.
		return DriverManager.getConnection(url, "SA", "");
	}

	private String query(String sql) throws SQLException {
		Connection conn = connect();
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}

	private void execute(String sql) throws SQLException {
		Connection conn = connect();
		try {
			conn.createStatement().execute(sql);
		} finally {
			conn.close();
		}
	}

	private String version() throws SQLException {
		return query("select c_value from t_systemconfig where c_key = 'DATABASE_VERSION'");
	}

	/**
	 * 每张表的列数与行数。
	 */
	private String snapshot() throws SQLException {
		Connection conn = connect();
		try {
			StringBuilder text = new StringBuilder();
			// A separate statement for the counts: running them on the statement of tables would
			// close that ResultSet mid-loop.
			Statement stmt = conn.createStatement();
			// Sorted by name so two snapshots compare as plain strings.
			ResultSet tables = conn.createStatement().executeQuery("select table_name from information_schema.tables"
					+ " where table_schema = 'PUBLIC' order by table_name");
			while (tables.next()) {
				String table = tables.getString(1);
				ResultSet rs = stmt.executeQuery("select count(*) from " + table);
				rs.next();
				// Each table gives "NAME:rows/columns ", e.g. "T_USER:3/9 ".
				text.append(table).append(':').append(rs.getInt(1));
				rs = stmt.executeQuery("select count(*) from information_schema.columns where table_schema = 'PUBLIC'"
						+ " and table_name = '" + table + "'");
				rs.next();
				text.append('/').append(rs.getInt(1)).append(' ');
			}
			return text.toString();
		} finally {
			conn.close();
		}
	}

	@Test
	public void frameworkOnNewRepositoryMakesWholeSchema() throws Exception {
		System.setProperty(DAOModule.URL_PROPERTY, url);
		Framework.stop();
		try {
			DAOModule module = (DAOModule) Framework.start().getModule("DAOModule");
			assertEquals(LATEST, version());
			// 框架的表与种子、补上的步骤建的表、链上较晚加的列
			assertEquals("01d0258c2440a8d19e716292b231e3190", query("select c_userpwd from t_user where c_userid = 'ADMIN'"));
			assertEquals("1", query("select c_isenabled from t_user where c_userid = 'SERVICE'"));
			assertEquals("catalog_string", query("select c_pid from t_restree where c_resid = 'func_GetFDPickerYear'"));
			// "where 1 = 0" counts no rows, so this only fails when a column is missing.
			assertEquals("0", query("select count(c_extended) + count(c_status) from t_restree where 1 = 0"));
			assertEquals("0", query("select count(*) from t_userproperty"));
			assertEquals("0", query("select count(c_long) from t_userconfig"));
			assertEquals("0", query("select count(c_resid) + count(c_pid) from t_myfavorite"));
			assertEquals("0", query("select count(c_tabledesc) from t_temptable"));
			assertEquals("0", query("select count(c_isolation) from t_datasource where 1 = 0"));

			// 每个映射的表与列都在知识库中
			module.getSession();
			// The session is only opened and rolled back; nothing is written.
			module.doRollback();
			Iterator<?> tables = module.getConfiguration().getTableMappings();
			assertTrue(tables.hasNext());
			while (tables.hasNext()) {
				Table table = (Table) tables.next();
				// count() of every mapped column fails on an unknown table or column, which
				// becomes an AssertionError naming the table.
				StringBuilder sql = new StringBuilder("select count(*)");
				for (Iterator<?> columns = table.getColumnIterator(); columns.hasNext();) {
					sql.append(", count(").append(((Column) columns.next()).getName()).append(')');
				}
				try {
					assertNotNull(query(sql.append(" from ").append(table.getName()).toString()));
				} catch (SQLException e) {
					throw new AssertionError("mapped table " + table.getName() + ": " + e.getMessage());
				}
			}
		} finally {
			Framework.stop();
		}
	}

	@Test
	public void startOnUpToDateRepositoryChangesNothing() throws Exception {
		startDAOModule();
		String before = snapshot();
		// A second start on the same url must find LATEST and leave every table's row and column
		// counts as they were.
		startDAOModule();
		assertEquals(LATEST, version());
		assertEquals(before, snapshot());
	}

	@Test
	public void stopsAtFailingStepAndResumesFromStoredVersion() throws Exception {
		// UpgradeTask_2_0_56 建 t_publish_theme：表已在时该步骤失败，链停在它之前的版本
		execute("create table t_publish_theme (c_id varchar(10))");
		startDAOModule();
		// The stored version is the last step that succeeded; T_TEMPTABLE, made by a later step,
		// must not exist yet.
		assertEquals("2.0.56", version());
		assertEquals("0", query("select count(*) from information_schema.tables where table_name = 'T_TEMPTABLE'"));

		execute("drop table t_publish_theme");
		// Starts again from the stored 2.0.56 and runs the rest of the chain.
		startDAOModule();
		assertEquals(LATEST, version());
		assertEquals("0", query("select count(*) from t_publish_catalog"));

		// 版本退回 2.0.96：再次启动时重做 UpgradeTask_2_0_96
		execute("update t_systemconfig set c_value = '2.0.96' where c_key = 'DATABASE_VERSION'");
		// Six rows back after the restart show that step 2.0.96 ran a second time.
		execute("delete from t_restree where c_resid like 'func_GetFDPicker%'");
		startDAOModule();
		assertEquals(LATEST, version());
		assertEquals("6", query("select count(*) from t_restree where c_resid like 'func_GetFDPicker%'"));
	}

	@Test
	public void aStepAddingAFunctionAlreadyListedGoesOn() throws Exception {
		startDAOModule();
		execute("update t_systemconfig set c_value = '2.0.54.2.5' where c_key = 'DATABASE_VERSION'");
		// The row this step would insert is already there; the step must go on past it.
		execute("insert into t_funclist(c_funcid, c_funcname) values('REPORT_SAVE', '报表保存')");
		startDAOModule();
		// 过了 UpgradeTask_2_0_54_2_5，停在表已在的 UpgradeTask_2_0_56
		assertEquals("2.0.56", version());
	}
}
