/*
 * Stores roles and the links that give them to users and groups or grant them functions. Lookups
 * go through named queries. The add methods check for an existing link before saving one, so
 * repeated calls leave a single link. hasFunction counts RoleFunc rows for a set of role ids, and
 * deleteWithLinks removes all three kinds of link before the role itself.
 */
package bof.usermanager;

import java.util.Collection;
import java.util.List;

import org.hibernate.Query;

import bof.repository.AbstractDAO;
import bof.repository.IDAOModule;
import bof.user.GroupRole;
import bof.user.Role;
import bof.user.UserRole;
import bof.util.UUIDGenerator;

/**
 * 角色的数据访问，包括用户、用户组与角色的关系和角色的功能。
 */
public class RoleDAO extends AbstractDAO<Role, String> {

	public RoleDAO(IDAOModule daoModule) {
		super(daoModule);
	}

	public Role getByName(String name) {
		return (Role) findByNamedQueryUnique("Role.getByName", new Object[] { name });
	}

	/**
	 * 直接赋给用户的角色。
	 */
	@SuppressWarnings("unchecked")
	public List<Role> getRolesOfUser(String userId) {
		return findByNamedQuery("Role.getRolesOfUser", new Object[] { userId });
	}

	/**
	 * 赋给用户组的角色；onlyDescend 时只取下级组也拥有的角色。
	 */
	@SuppressWarnings("unchecked")
	public List<Role> getRolesOfGroup(String groupId, boolean onlyDescend) {
		// The flag chooses the query name: true asks Role.getDescendRolesOfGroup, which
		// UserManagerModule uses for ancestor groups.
		return findByNamedQuery(onlyDescend ? "Role.getDescendRolesOfGroup" : "Role.getRolesOfGroup",
				new Object[] { groupId });
	}

	public void addToUser(String userId, String roleId) {
		// The new link is also its own composite key, so session get finds an existing row with
		// the same role and user, and the save is then skipped.
		UserRole link = new UserRole(roleId, userId);
		if (getSession().get(UserRole.class, link) == null) {
			getSession().save(link);
		}
	}

	public void addToGroup(String groupId, String roleId) {
		// GroupRole has its own generated id, so an existing group and role pair is found by
		// counting matching rows rather than by key.
		Query query = daoModule.createQuery("select count(*) from GroupRole where groupId = ? and roleId = ?");
		query.setString(0, groupId);
		query.setString(1, roleId);
		if (((Number) query.uniqueResult()).intValue() == 0) {
			GroupRole link = new GroupRole();
			link.setId(UUIDGenerator.generate());
			link.setGroupId(groupId);
			link.setRoleId(roleId);
			link.setDescend(1);
			getSession().save(link);
		}
	}

	/**
	 * 角色中是否有一个拥有该功能。
	 */
	public boolean hasFunction(Collection<String> roleIds, String funcId) {
		// An empty id set returns false with no query, which also keeps an empty IN list out of
		// the HQL.
		if (roleIds.isEmpty()) {
			return false;
		}
		Query query = daoModule.createQuery("select count(*) from RoleFunc where funcId = :funcId and roleId in (:roleIds)");
		query.setString("funcId", funcId);
		query.setParameterList("roleIds", roleIds);
		return ((Number) query.uniqueResult()).intValue() > 0;
	}

	/**
	 * 删除角色及其与用户、用户组、功能的关系。
	 */
	public void deleteWithLinks(Role role) {
		// Each kind of link is removed by bulk HQL before the role row, so no link keeps the
		// deleted role's id.
		execute("delete from UserRole where roleId = ?", role.getId());
		execute("delete from GroupRole where roleId = ?", role.getId());
		execute("delete from RoleFunc where roleId = ?", role.getId());
		delete(role);
	}

	private int execute(String hql, String arg) {
		Query query = daoModule.createQuery(hql);
		query.setString(0, arg);
		return query.executeUpdate();
	}
}
