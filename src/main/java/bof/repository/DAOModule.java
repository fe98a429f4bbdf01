/*
 * Sets up the repository database and hands out one Hibernate session per thread. activate reads
 * the repository element, registers those settings with the connection pool, creates the framework
 * tables on an empty database and runs the upgrade chain over a plain JDBC connection. Classes
 * registered through addPOJOClass feed a session factory that is built lazily and rebuilt after
 * new classes arrive. getSession opens a session and transaction for the calling thread, and
 * doCommit or doRollback ends both and clears that thread's slot.
 */
package bof.repository;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.cfg.Mappings;
import org.hibernate.cfg.annotations.QueryBinder;
import org.hibernate.connection.ConnectionProvider;
import org.w3c.dom.Element;

import bof.BOFException;
import bof.connectionpool.ConnectionPool;
import bof.framework.IFramework;
import bof.framework.IFrameworkAware;
import bof.framework.IModule;
import bof.util.DBType;
import bof.util.StringUtil;
import bof.util.XmlUtility;

/**
 * 数据访问模块：知识库连接（框架配置文件的 &lt;repository&gt;，系统属性 galtanor.repository.url 可改 URL），
 * 启动时建框架的表并执行升级链（属性 upgradePackage），Hibernate 会话每个线程一个。
 */
public class DAOModule implements IDAOModule, IModule, IFrameworkAware {

	private static final Logger log = Logger.getLogger(DAOModule.class);

	/** 改知识库 URL 的系统属性 */
	public static final String URL_PROPERTY = "galtanor.repository.url";

	/**
	 * LinkedHashSet keeps registration order and drops duplicates, so adding a class again does
	 * not reset the factory.
	 */
	private final Set<Class<?>> pojoClasses = new LinkedHashSet<Class<?>>();

	/**
	 * Each thread's current session; endTransaction clears it.
	 */
	private final ThreadLocal<Session> sessions = new ThreadLocal<Session>();

	private IFramework framework;

	private Repository repository;

	private String upgradePackage;

	/**
	 * Null until first needed and reset by addPOJOClass; rebuilt under the same lock in
	 * getSessionFactory.
	 */
	private SessionFactory sessionFactory;

	/** 建会话工厂用的映射 */
	private Configuration configuration;

	public void setFramework(IFramework framework) {
		this.framework = framework;
	}

	/**
	 * 升级步骤所在的包，例如 bof.oltp.upgrade。
	 */
	public void setUpgradePackage(String upgradePackage) {
		this.upgradePackage = upgradePackage;
	}

	public IRepository getRepository() {
		return repository;
	}

	public void activate() {
		Element root = framework.getFrameworkConfiguraion().getDocument().getDocumentElement();
		repository = new Repository();
		XmlUtility.loadObject(XmlUtility.getChildElementByTagName(root, "repository"), repository);
		// The system property overrides the configured URL only when it is set and non-empty.
		String url = System.getProperty(URL_PROPERTY);
		if (!StringUtil.isNullOrEmpty(url)) {
			repository.setUrl(url);
		}
		DBType type = repository.getDatabaseType();
		log.info("Repository " + type + " " + repository.getUrl());
		try {
			// The pool must know the repository before the connection below is taken, and before
			// Hibernate's connection provider asks for one.
			ConnectionPool.getInstance().setRepository(repository);
			Connection conn = ConnectionPool.getInstance().getConnection(ConnectionPool.REPOSITORY_ID);
			try {
				if (type == DBType.HSQL) {
					// 读不等待写，同一线程中 Hibernate 会话与 JDBC 连接交替使用时不会互相锁住（设置存在库中）
					Statement stmt = conn.createStatement();
					ResultSet rs = stmt.executeQuery("select property_value from information_schema.system_properties"
							+ " where property_name = 'hsqldb.tx'");
					if (rs.next() && !"MVCC".equalsIgnoreCase(rs.getString(1))) {
						stmt.execute("SET DATABASE TRANSACTION CONTROL MVCC");
					}
					stmt.close();
				}
				// With auto-commit off, table creation is committed as one unit by the explicit
				// commit that follows.
				conn.setAutoCommit(false);
				if (FrameworkSchema.isNew(conn)) {
					log.info("Create the framework tables of a new repository");
					FrameworkSchema.create(conn, type);
					conn.commit();
				}
				// Upgrades run on every start, after any table creation, on the same connection.
				if (!StringUtil.isNullOrEmpty(upgradePackage)) {
					Upgrader.upgrade(conn, type, upgradePackage);
				}
			} finally {
				// 未提交的部分在连接归还连接池时回滚
				conn.close();
			}
		} catch (SQLException e) {
			// Any SQL failure aborts activation, with the URL in the detail.
			throw new BOFException(DAOErrorCode.REPOSITORY_ERROR, e).setDetail(repository.getUrl() + ": " + e.getMessage());
		}
	}

	/**
	 * 登记过的映射类，按登记的顺序。
	 */
	public synchronized List<Class<?>> getPOJOClasses() {
		return new ArrayList<Class<?>>(pojoClasses);
	}

	public synchronized void addPOJOClass(Class<?> clazz) {
		if (pojoClasses.add(clazz) && sessionFactory != null) {
			// 已建的会话工厂没有这个类，下次打开会话时重建
			sessionFactory = null;
		}
	}

	private synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			// Second-level and query caches are off, and connections come from
			// RepositoryConnectionProvider, which Hibernate instantiates by class name.
			Configuration cfg = new Configuration();
			cfg.setProperty(Environment.DIALECT, getDialect(repository.getDatabaseType()));
			cfg.setProperty(Environment.CONNECTION_PROVIDER, RepositoryConnectionProvider.class.getName());
			cfg.setProperty(Environment.USE_SECOND_LEVEL_CACHE, "false");
			cfg.setProperty(Environment.USE_QUERY_CACHE, "false");
			// The mappings come from the same Configuration, so named queries bound from
			// non-entity classes land in the factory built below.
			Mappings mappings = cfg.createMappings();
			for (Class<?> clazz : pojoClasses) {
				if (clazz.isAnnotationPresent(Entity.class)) {
					// An entity's own query annotations are handled by addAnnotatedClass, so it
					// skips the manual binding.
					cfg.addAnnotatedClass(clazz);
					continue;
				}
				// 不是实体的类只取命名查询
				if (clazz.isAnnotationPresent(NamedQuery.class)) {
					QueryBinder.bindQuery(clazz.getAnnotation(NamedQuery.class), mappings, false);
				}
				if (clazz.isAnnotationPresent(NamedQueries.class)) {
					QueryBinder.bindQueries(clazz.getAnnotation(NamedQueries.class), mappings, false);
				}
			}
			try {
				sessionFactory = cfg.buildSessionFactory();
				// Stored only after a successful build, so getConfiguration stays null until then
				// and always matches the live factory.
				configuration = cfg;
			} catch (HibernateException e) {
				throw new BOFException(DAOErrorCode.REPOSITORY_ERROR, e).setDetail(e.getMessage());
			}
		}
		return sessionFactory;
	}

	/**
	 * 会话工厂的映射（已建会话工厂时）。
	 */
	Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * 知识库数据库类型对应的 Hibernate 方言。
	 */
	static String getDialect(DBType type) {
		// ORACLE and ORACLE_OCI share a dialect, as do DB2 and DB2_V9 and the two Teradata types;
		// any type not listed throws REPOSITORY_UNSUPPORT_TYPE.
		switch (type) {
		case HSQL:
			return "org.hibernate.dialect.HSQLDialect";
		case MYSQL:
			return "org.hibernate.dialect.MySQL5InnoDBDialect";
		case ORACLE:
		case ORACLE_OCI:
			return "org.hibernate.dialect.Oracle10gDialect";
		case DB2:
		case DB2_V9:
			return "org.hibernate.dialect.DB2Dialect";
		case DB2_400:
			return "org.hibernate.dialect.DB2400Dialect";
		case MSSQL:
			return "org.hibernate.dialect.SQLServerDialect";
		case SYBASE:
			return "org.hibernate.dialect.SybaseASE15Dialect";
		case INFORMIX:
			return "org.hibernate.dialect.InformixDialect";
		case TERADATA:
		case TERADATA_V12:
			return "org.hibernate.dialect.TeradataDialect";
		default:
			throw new BOFException(DAOErrorCode.REPOSITORY_UNSUPPORT_TYPE).setDetail(String.valueOf(type));
		}
	}

	public Session getSession() {
		Session session = sessions.get();
		// A session closed elsewhere is replaced rather than reused, and each new session starts
		// its transaction at once, so DAO work always runs inside one.
		if (session == null || !session.isOpen()) {
			session = getSessionFactory().openSession();
			session.beginTransaction();
			sessions.set(session);
		}
		return session;
	}

	public Query createQuery(String hql) {
		return getSession().createQuery(hql);
	}

	public void doCommit() {
		endTransaction(true);
	}

	public void doRollback() {
		endTransaction(false);
	}

	/**
	 * 结束当前线程的事务并关闭会话；提交失败时回滚。
	 */
	private void endTransaction(boolean commit) {
		Session session = sessions.get();
		if (session == null) {
			return;
		}
		// Removed before commit so that, even if commit throws, the next getSession on this thread
		// opens a fresh session.
		sessions.remove();
		try {
			Transaction tx = session.getTransaction();
			// An inactive transaction is left alone and the session is just closed.
			if (tx.isActive()) {
				if (commit) {
					tx.commit();
				} else {
					tx.rollback();
				}
			}
		} catch (HibernateException e) {
			// After a failed commit a rollback is tried; its own failure is only logged, so the
			// commit error is the one that propagates.
			if (commit) {
				rollback(session);
			}
			throw new BOFException(DAOErrorCode.REPOSITORY_ERROR, e).setDetail(e.getMessage());
		} finally {
			if (session.isOpen()) {
				session.close();
			}
		}
	}

	private void rollback(Session session) {
		try {
			if (session.getTransaction().isActive()) {
				session.getTransaction().rollback();
			}
		} catch (HibernateException e) {
			log.warn("Rollback failed", e);
		}
	}

	/**
	 * Hibernate 从连接池取知识库连接。
	 */
	public static class RepositoryConnectionProvider implements ConnectionProvider {

		public void configure(Properties props) {
		}

		public Connection getConnection() throws SQLException {
			// Every Hibernate connection comes from the pool under the same repository id that
			// activate uses.
			return ConnectionPool.getInstance().getConnection(ConnectionPool.REPOSITORY_ID);
		}

		public void closeConnection(Connection conn) throws SQLException {
			conn.close();
		}

		public void close() {
		}

		/**
		 * False keeps Hibernate from releasing the connection after each statement.
		 */
		public boolean supportsAggressiveRelease() {
			return false;
		}
	}
}
