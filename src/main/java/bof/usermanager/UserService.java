/*
 * A remote-facing service over UserManagerModule for login, logout and managing users, groups and
 * roles. Each create, update, delete and role-assignment method first calls checkRight, which asks
 * whether the current user may use the user-management function. It then validates ids by loading
 * them, makes the change through the module's DAOs and writes one OperationLog entry. The by-name
 * and by-id getters and the search need no right. Failures surface as BOFException with a
 * UserManagerErrorCode and the offending name or id as detail.
 */
package bof.usermanager;

import java.util.List;

import bof.BOFException;
import bof.framework.IModule;
import bof.user.Department;
import bof.user.IUser;
import bof.user.Role;
import bof.user.User;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;

import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.OperationType;

/**
 * 用户管理的远程服务（SDK 的 com.galtanor.sdk.user.UserService 调用它）；
 * 管理用户、组与角色需要用户管理的功能权限（管理员总是有）。登录、注销与这些管理记入操作日志。
 */
public class UserService implements IModule {

	/** 用户管理的功能 */
	public static final String USER_MANAGEMENT = "MANAGE_USERMANAGEMENT";

	private UserManagerModule userManagerModule;

	public void setUserManagerModule(UserManagerModule userManagerModule) {
		this.userManagerModule = userManagerModule;
	}

	public void activate() {
	}

	public boolean login(String userName, String password) {
		// Logs only on success, taking the user back from the state that login has just set.
		boolean logged = userManagerModule.login(userName, password);
		if (logged) {
			IUser user = userManagerModule.getCurrentUser();
			log(CatalogElementType.USER, user.getId(), user.getAlias(), OperationType.LOGIN);
		}
		return logged;
	}

	public void logout() {
		// The user is read and logged before logout clears the current user, since it can no
		// longer be found afterwards.
		IUser user = userManagerModule.getCurrentUser();
		if (user != null) {
			log(CatalogElementType.USER, user.getId(), user.getAlias(), OperationType.LOGOUT);
		}
		userManagerModule.logout();
	}

	public boolean isLogged() {
		return userManagerModule.isLogged();
	}

	public String createUser(String name, String alias, String desc, String password, String groupId) {
		// The right check comes first, so a caller without the right causes no lookup or save.
		checkRight();
		UserDAO userDAO = userManagerModule.getUserDAO();
		if (userDAO.getByName(name) != null) {
			throw new BOFException(UserManagerErrorCode.DUPLICATE_NAME).setDetail(name);
		}
		if (!StringUtil.isNullOrEmpty(groupId)) {
			// The group is checked before the user is saved, so an unknown group id throws
			// GROUP_NOT_EXIST and no user is created. An empty id creates the user in no group.
			getGroup(groupId);
		}
		User user = new User();
		user.setId(UUIDGenerator.generate());
		user.setName(name);
		user.setAlias(alias);
		user.setDesc(desc);
		// Only the encoded form is stored, the same form that checkPassword compares against.
		user.setPassword(UserManagerModule.encodePassword(password));
		userDAO.save(user);
		if (!StringUtil.isNullOrEmpty(groupId)) {
			userDAO.addToGroup(groupId, user.getId());
		}
		log(CatalogElementType.USER, user.getId(), alias, OperationType.SECURITY_MANAGER_USER_CREATE);
		return user.getId();
	}

	/**
	 * Read-only lookups such as this one skip checkRight.
	 */
	public User getUserByName(String name) {
		User user = userManagerModule.getUserDAO().getByName(name);
		if (user == null) {
			throw new BOFException(UserManagerErrorCode.USER_NOT_EXIST).setDetail(name);
		}
		return user;
	}

	/**
	 * 用户名中含有该部分（不区分大小写）的用户，没有时为空表。
	 */
	public List<User> searchUserLikeName(String part) {
		// null is searched as "", which UserDAO turns into "%%", matching every user.
		return userManagerModule.getUserDAO().searchLikeName(part == null ? "" : part);
	}

	/**
	 * 修改用户的别名与描述；密码为空时不改密码。
	 */
	public void updateUser(String userId, String alias, String desc, String password) {
		checkRight();
		User user = getUser(userId);
		user.setAlias(alias);
		user.setDesc(desc);
		if (!StringUtil.isNullOrEmpty(password)) {
			user.setPassword(UserManagerModule.encodePassword(password));
		}
		userManagerModule.getUserDAO().update(user);
		log(CatalogElementType.USER, userId, alias, OperationType.SECURITY_MANAGER_USER_UPDATE);
	}

	public void deleteUser(String userId) {
		checkRight();
		User user = getUser(userId);
		// deleteWithLinks drops role and group links before the user row. The alias for the log
		// comes from the object loaded above.
		userManagerModule.getUserDAO().deleteWithLinks(user);
		log(CatalogElementType.USER, userId, user.getAlias(), OperationType.SECURITY_MANAGER_USER_DELETE);
	}

	/**
	 * 新建用户组；parentGroupId 为空时是顶层组。最后一个参数 SDK 总是传空串，不用。
	 */
	public String createGroup(String name, String alias, String desc, String parentGroupId, String reserved) {
		checkRight();
		DepartmentDAO departmentDAO = userManagerModule.getDepartmentDAO();
		if (departmentDAO.getByName(name) != null) {
			throw new BOFException(UserManagerErrorCode.DUPLICATE_NAME).setDetail(name);
		}
		if (!StringUtil.isNullOrEmpty(parentGroupId)) {
			getGroup(parentGroupId);
		}
		Department group = new Department();
		group.setId(UUIDGenerator.generate());
		// An empty or null parent id is stored as null. That marks a top-level group, where the
		// ancestor walk in UserManagerModule.getRoleMapOfGroup stops.
		group.setParentId(StringUtil.isNullOrEmpty(parentGroupId) ? null : parentGroupId);
		group.setName(name);
		group.setAlias(alias);
		group.setDesc(desc);
		departmentDAO.save(group);
		log(CatalogElementType.GROUP, group.getId(), alias, OperationType.SECURITY_MANAGER_GROUP_CREATE);
		return group.getId();
	}

	public Department getGroupByName(String name) {
		Department group = userManagerModule.getDepartmentDAO().getByName(name);
		if (group == null) {
			throw new BOFException(UserManagerErrorCode.GROUP_NOT_EXIST).setDetail(name);
		}
		return group;
	}

	/**
	 * 修改用户组的别名与描述。最后一个参数 SDK 总是传空串，不用。
	 */
	public void updateGroup(String groupId, String alias, String desc, String reserved) {
		checkRight();
		Department group = getGroup(groupId);
		group.setAlias(alias);
		group.setDesc(desc);
		userManagerModule.getDepartmentDAO().update(group);
		log(CatalogElementType.GROUP, groupId, alias, OperationType.SECURITY_MANAGER_GROUP_UPDATE);
	}

	/**
	 * 删除用户组及其用户、角色关系；有下级组时不能删除。
	 */
	public void deleteGroup(String groupId) {
		checkRight();
		DepartmentDAO departmentDAO = userManagerModule.getDepartmentDAO();
		Department group = getGroup(groupId);
		// Refusing a group that has subgroups keeps every child's parent id pointing at an
		// existing group.
		if (!departmentDAO.getSubDepartments(groupId).isEmpty()) {
			throw new BOFException(UserManagerErrorCode.GROUP_HAS_SUBGROUP).setDetail(group.getName());
		}
		departmentDAO.deleteWithLinks(group);
		log(CatalogElementType.GROUP, groupId, group.getAlias(), OperationType.SECURITY_MANAGER_GROUP_DELETE);
	}

	public String createRole(String name, String alias, String desc) {
		checkRight();
		RoleDAO roleDAO = userManagerModule.getRoleDAO();
		if (roleDAO.getByName(name) != null) {
			throw new BOFException(UserManagerErrorCode.DUPLICATE_NAME).setDetail(name);
		}
		Role role = new Role();
		role.setId(UUIDGenerator.generate());
		role.setName(name);
		role.setAlias(alias);
		role.setDesc(desc);
		roleDAO.save(role);
		log(CatalogElementType.ROLE, role.getId(), alias, OperationType.SECURITY_MANAGER_ROLE_CREATE);
		return role.getId();
	}

	/**
	 * Needs no right; an unknown id throws ROLE_NOT_EXIST.
	 */
	public Role getRoleById(String roleId) {
		return getRole(roleId);
	}

	public void updateRole(String roleId, String alias, String desc) {
		checkRight();
		Role role = getRole(roleId);
		role.setAlias(alias);
		role.setDesc(desc);
		userManagerModule.getRoleDAO().update(role);
		log(CatalogElementType.ROLE, roleId, alias, OperationType.SECURITY_MANAGER_ROLE_UPDATE);
	}

	public void deleteRole(String roleId) {
		checkRight();
		Role role = getRole(roleId);
		userManagerModule.getRoleDAO().deleteWithLinks(role);
		log(CatalogElementType.ROLE, roleId, role.getAlias(), OperationType.SECURITY_MANAGER_ROLE_DELETE);
	}

	public void addRolesToUser(String userId, String[] roleIds) {
		checkRight();
		User user = getUser(userId);
		// Each role id is checked just before its link, so an unknown id throws ROLE_NOT_EXIST at
		// that point. addToUser skips links that already exist, and one log entry covers the whole
		// call.
		for (String roleId : roleIds) {
			getRole(roleId);
			userManagerModule.getRoleDAO().addToUser(userId, roleId);
		}
		log(CatalogElementType.USER, userId, user.getAlias(), OperationType.SECURITY_MANAGER_USER_ROLE);
	}

	public void addRolesToGroup(String groupId, List<String> roleIds) {
		checkRight();
		Department group = getGroup(groupId);
		for (String roleId : roleIds) {
			getRole(roleId);
			userManagerModule.getRoleDAO().addToGroup(groupId, roleId);
		}
		// Assigning roles to a group is logged as a group update.
		log(CatalogElementType.GROUP, groupId, group.getAlias(), OperationType.SECURITY_MANAGER_GROUP_UPDATE);
	}

	/**
	 * 记一条用户、用户组或角色的操作日志（OperationLog 按种类写明名称与标识）。
	 */
	private static void log(CatalogElementType type, String id, String alias, OperationType operation) {
		OperationLog.getInstance().addOperationLog(type, id, alias, "", operation);
	}

	private void checkRight() {
		// With no one logged in the access check answers false, so every managing call then throws
		// NO_PERMISSION. Users holding ADMINS always pass.
		if (!userManagerModule.isCurUserFuncTypeAccessible(USER_MANAGEMENT)) {
			throw new BOFException(UserManagerErrorCode.NO_PERMISSION);
		}
	}

	private User getUser(String userId) {
		// A null from load for an unknown id becomes USER_NOT_EXIST with the id as detail.
		// getGroup and getRole follow the same pattern.
		User user = userManagerModule.getUserDAO().load(userId);
		if (user == null) {
			throw new BOFException(UserManagerErrorCode.USER_NOT_EXIST).setDetail(userId);
		}
		return user;
	}

	private Department getGroup(String groupId) {
		Department group = userManagerModule.getDepartmentDAO().load(groupId);
		if (group == null) {
			throw new BOFException(UserManagerErrorCode.GROUP_NOT_EXIST).setDetail(groupId);
		}
		return group;
	}

	private Role getRole(String roleId) {
		Role role = userManagerModule.getRoleDAO().load(roleId);
		if (role == null) {
			throw new BOFException(UserManagerErrorCode.ROLE_NOT_EXIST).setDetail(roleId);
		}
		return role;
	}
}
