package bof.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.persistence.NamedQuery;

import org.hibernate.proxy.HibernateProxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import bof.config.SystemConfig;
import bof.config.SystemConfigDAO;
import bof.config.SystemConfigService;

/**
 * 数据访问模块的会话与事务，经系统配置服务使用。
 */
public class DAOModuleTest {

	/** 不是实体的类上的命名查询 */
	@NamedQuery(name = "SystemConfig.byValue", query = "from SystemConfig where value = ? order by key")
	static class Queries {
	}

	private DAOModule module;

	private SystemConfigService service;

	@Before
	public void start() {
		// A fresh database per test, named by nanoTime, so tests share no rows.
		module = UpgradeChainTest.startDAOModule("jdbc:hsqldb:mem:dao" + System.nanoTime(), null);
		service = new SystemConfigService();
		service.setDaoModule(module);
		service.activate();
		// Queries is not an entity, yet its named query must be registered; passing an interface
		// must also be accepted.
		module.addPOJOClass(Queries.class);
		module.addPOJOClass(IRepository.class);
	}

	@After
	public void end() {
		// Rolls back whatever a test left uncommitted.
		module.doRollback();
	}

	@Test
	public void changesAreKeptOnCommitAndDroppedOnRollback() {
		StringBuilder longText = new StringBuilder();
		// Builds text over 100000 characters to check that a long value survives storage intact.
		while (longText.length() < 100000) {
			longText.append("长文本 long text ");
		}
		service.createSystemConfig("TEST_KEY", "v1", longText.toString());
		assertEquals("v1", service.getValue("TEST_KEY"));
		// After rollback the key no longer exists, so the update below must also create it.
		module.doRollback();
		assertNull(service.getSystemConfig("TEST_KEY"));

		service.updateSystemConfig("TEST_KEY", "v2", longText.toString());
		module.doCommit();
		assertEquals("v2", service.getValue("TEST_KEY"));
		assertEquals(longText.toString(), service.getLongValue("TEST_KEY"));
	}

	@Test
	public void lazyProxyLoads() {
		Object config = module.getSession().load(SystemConfig.class, "QUERY_DEFAULT_ROWS");
		// load gives an uninitialized proxy; getValue must then load the row.
		assertTrue(config instanceof HibernateProxy);
		assertEquals("100", ((SystemConfig) config).getValue());
	}

	@Test
	public void namedQueryOfNonEntityClassRuns() {
		// Two rows now hold "100". The query orders by key, and the expected QUERY_DEFAULT_ROWS is
		// the first of them.
		service.createSystemConfig("TEST_ROWS", "100", null);
		SystemConfig config = (SystemConfig) new SystemConfigDAO(module).findByNamedQueryUnique("SystemConfig.byValue",
				new Object[] { "100" });
		assertEquals("QUERY_DEFAULT_ROWS", config.getKey());
	}
}
