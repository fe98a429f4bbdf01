/*
 * Loads and searches users through named queries, links a user to a group, and deletes a user
 * together with its role and group links. Link creation checks the composite key first, and
 * deletion runs bulk HQL before removing the entity.
 */
package bof.usermanager;

import java.util.List;

import org.hibernate.Query;

import bof.repository.AbstractDAO;
import bof.repository.IDAOModule;
import bof.user.GroupUser;
import bof.user.User;

/**
 * 用户的数据访问。
 */
public class UserDAO extends AbstractDAO<User, String> {

	public UserDAO(IDAOModule daoModule) {
		super(daoModule);
	}

	/**
	 * 按用户名（不区分大小写）查找，没有时返回 null。
	 */
	public User getByName(String name) {
		return (User) findByNamedQueryUnique("User.getByName", new Object[] { name });
	}

	@SuppressWarnings("unchecked")
	public List<User> searchLikeName(String part) {
		// The part is wrapped for LIKE, e.g. "adm" becomes "%adm%"; any % or _ inside part still
		// acts as a wildcard.
		return findByNamedQuery("User.searchLikeName", new Object[] { "%" + part + "%" });
	}

	public void addToGroup(String groupId, String userId) {
		// Getting by the composite key finds an existing membership, so adding the same pair twice
		// saves only one row.
		GroupUser link = new GroupUser(groupId, userId);
		if (getSession().get(GroupUser.class, link) == null) {
			getSession().save(link);
		}
	}

	/**
	 * 删除用户及其角色与所属组。
	 */
	public void deleteWithLinks(User user) {
		execute("delete from UserRole where userId = ?", user.getId());
		execute("delete from GroupUser where userId = ?", user.getId());
		delete(user);
	}

	private int execute(String hql, String arg) {
		Query query = daoModule.createQuery(hql);
		query.setString(0, arg);
		return query.executeUpdate();
	}
}
