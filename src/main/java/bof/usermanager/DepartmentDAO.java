/*
 * Reads departments (user groups) through named queries and deletes a group together with its
 * membership and role links. It uses the inherited AbstractDAO helpers, and the module's query
 * factory for the bulk HQL.
 */
package bof.usermanager;

import java.util.List;

import org.hibernate.Query;

import bof.repository.AbstractDAO;
import bof.repository.IDAOModule;
import bof.user.Department;

/**
 * 用户组（部门）的数据访问。
 */
public class DepartmentDAO extends AbstractDAO<Department, String> {

	public DepartmentDAO(IDAOModule daoModule) {
		super(daoModule);
	}

	public Department getByName(String name) {
		return (Department) findByNamedQueryUnique("Department.getByName", new Object[] { name });
	}

	@SuppressWarnings("unchecked")
	public List<Department> getSubDepartments(String parentId) {
		return findByNamedQuery("Department.getSubDepartments", new Object[] { parentId });
	}

	/**
	 * 用户直接所属的组，按组名排列。
	 */
	@SuppressWarnings("unchecked")
	public List<Department> getDepartmentsOfUser(String userId) {
		return findByNamedQuery("Department.getDepartmentsOfUser", new Object[] { userId });
	}

	/**
	 * 删除用户组及其用户与角色关系。
	 */
	public void deleteWithLinks(Department group) {
		// Link rows go first, by bulk HQL, so no membership or role-assignment row keeps the id of
		// the group removed below.
		execute("delete from GroupUser where groupId = ?", group.getId());
		execute("delete from GroupRole where groupId = ?", group.getId());
		delete(group);
	}

	/**
	 * Binds the one positional parameter and returns how many rows the bulk statement changed.
	 */
	private int execute(String hql, String arg) {
		Query query = daoModule.createQuery(hql);
		query.setString(0, arg);
		return query.executeUpdate();
	}
}
