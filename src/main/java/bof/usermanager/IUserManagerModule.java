/*
 * Contract for the user-management module. Login and logout set the current user that
 * getCurrentUser, getCurUserLevel and isCurUserFuncTypeAccessible answer for. The lookups by id
 * work on stored users, departments and roles whether or not anyone is logged in.
 */
package bof.usermanager;

import java.util.List;

import bof.user.IDepartment;
import bof.user.IRole;
import bof.user.IUser;
import bof.util.UserLevel;

/**
 * 用户管理模块：登录、当前用户、用户组（部门）、角色与功能权限。
 */
public interface IUserManagerModule {

	boolean login(String userName, String password);

	void logout();

	boolean isLogged();

	IUser getCurrentUser();

	IUser getUserById(String userId);

	boolean isAdmin(String userId);

	UserLevel getCurUserLevel();

	boolean isCurUserFuncTypeAccessible(String funcTypeName);

	IUserInfo getLocalUserInfo(String userName, String password);

	String getCurrentHierarchyId();

	IDepartment getDepartmentById(String departmentId);

	IDepartment getDepartmentByCode(String code);

	IDepartment getParentDepartment(String departmentId);

	List<? extends IDepartment> getSubDepartments(String departmentId);

	/**
	 * hierarchyId picks a department hierarchy; UserManagerModule has only one and does not
	 * consult the value.
	 */
	IDepartment getDefaultDepartment(String userId, String hierarchyId);

	List<? extends IDepartment> getDepartmentsOfUser(String userId);

	List<? extends IDepartment> getAllDepartmentsOfUser(String userId);

	IRole getRoleById(String roleId);

	boolean hasRoleByUserId(String userId, String roleId);

	List<? extends IRole> getAllRolesOfUser(String userId);

	List<? extends IRole> getAllRolesOfGroup(String groupId);
}
