/*
 * Generic CRUD and named-query helpers for one Hibernate entity type, working through the current
 * thread's session from the data access module. The entity class is found once by reflection in
 * the constructor and used by load and findAll. Commit and rollback are left to that module.
 */
package bof.repository;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 实体的数据访问基类，使用数据访问模块当前线程的会话。
 *
 * @param <T> 实体类
 * @param <K> 主键类
 */
public abstract class AbstractDAO<T, K extends Serializable> {

	protected IDAOModule daoModule;

	private final Class<T> entityClass;

	@SuppressWarnings("unchecked")
	protected AbstractDAO(IDAOModule daoModule) {
		this.daoModule = daoModule;
		// Walks up to the class that extends AbstractDAO directly and reads its first type
		// argument. Example: for SpecialUserDAO extends UserDAO extends AbstractDAO<User, String>,
		// the loop stops at UserDAO and yields User. That class must name a concrete entity type
		// or the cast fails.
		Class<?> clazz = getClass();
		while (clazz.getSuperclass() != AbstractDAO.class) {
			clazz = clazz.getSuperclass();
		}
		this.entityClass = (Class<T>) ((ParameterizedType) clazz.getGenericSuperclass())
				.getActualTypeArguments()[0];
	}

	protected Session getSession() {
		return daoModule.getSession();
	}

	/**
	 * 按主键读取，没有该行时返回 null。
	 */
	@SuppressWarnings("unchecked")
	public T load(K id) {
		// A null key returns null without opening a session.
		if (id == null) {
			return null;
		}
		return (T) getSession().get(entityClass, id);
	}

	public void save(T entity) {
		getSession().save(entity);
	}

	public void update(T entity) {
		getSession().update(entity);
	}

	public void update(List<T> entities) {
		for (T entity : entities) {
			update(entity);
		}
	}

	public void delete(T entity) {
		getSession().delete(entity);
	}

	public void deleteById(K id) {
		T entity = load(id);
		if (entity != null) {
			delete(entity);
		}
	}

	public void flush() {
		getSession().flush();
	}

	/**
	 * 确保当前线程的事务已经开始；提交由框架在请求结束时完成。
	 */
	public void beginTransaction() {
		// Opening the thread's session also begins its transaction, which is all this method needs
		// to do.
		getSession();
	}

	public String getIdentifier(Object entity) {
		Serializable id = getSession().getIdentifier(entity);
		return id == null ? null : id.toString();
	}

	@SuppressWarnings("unchecked")
	public List<T> findAll() {
		Criteria criteria = getSession().createCriteria(entityClass);
		return criteria.list();
	}


	@SuppressWarnings("rawtypes")
	public List findByNamedQuery(String queryName, Object[] args) {
		return namedQuery(queryName, args).list();
	}

	public Object findByNamedQueryUnique(String queryName, Object[] args) {
		// setMaxResults(1) fetches at most one row; an empty result gives null.
		List<?> list = namedQuery(queryName, args).setMaxResults(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	private Query namedQuery(String queryName, Object[] args) {
		Query query = getSession().getNamedQuery(queryName);
		// Arguments bind positionally from index 0; a null args array binds none.
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				query.setParameter(i, args[i]);
			}
		}
		return query;
	}
}
