package bof.repository;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 数据访问模块：知识库上的 Hibernate 会话，每个线程（请求）一个会话与事务。
 */
public interface IDAOModule {

	/**
	 * 登记一个映射类；没有 @Entity 注解的类只取其命名查询。
	 */
	void addPOJOClass(Class<?> clazz);

	IRepository getRepository();

	/**
	 * 当前线程的会话，需要时打开并开始事务。
	 */
	Session getSession();

	Query createQuery(String hql);

	/**
	 * 提交当前线程的事务并关闭会话。
	 */
	void doCommit();

	/**
	 * 回滚当前线程的事务并关闭会话。
	 */
	void doRollback();
}
