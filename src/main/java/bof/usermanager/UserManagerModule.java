package bof.usermanager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import bof.framework.IModule;
import bof.repository.IDAOModule;
import bof.state.IStateModule;
import bof.user.Department;
import bof.user.GroupRole;
import bof.user.GroupUser;
import bof.user.IDepartment;
import bof.user.IRole;
import bof.user.IUser;
import bof.user.Role;
import bof.user.RoleFunc;
import bof.user.User;
import bof.user.UserRole;
import bof.util.UserLevel;

/**
 * 用户管理模块：框架表 t_user、t_role、t_group 等上的登录、当前用户、用户组（部门）、角色与功能权限。
 */
public class UserManagerModule implements IUserManagerModule, IModule {

	/** 管理员角色 */
	public static final String ADMINS = "ADMINS";

	/** 组管理员角色 */
	public static final String GROUPADMINS = "GROUPADMINS";

	/** 唯一的部门体系：用户组 */
	public static final String DEPARTMENT_HIERARCHY = "DEPARTMENT";

	private static final SecureRandom RANDOM = new SecureRandom();

	/** getLocalUserInfo 给出的一次性凭据与其用户名 */
	private final Map<String, String> loginTokens = new ConcurrentHashMap<String, String>();

	private IDAOModule daoModule;

	private IStateModule stateModule;

	private UserDAO userDAO;

	private RoleDAO roleDAO;

	private DepartmentDAO departmentDAO;

	public void setDaoModule(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}

	public void setStateModule(IStateModule stateModule) {
		this.stateModule = stateModule;
	}

	public void activate() {
		daoModule.addPOJOClass(User.class);
		daoModule.addPOJOClass(Role.class);
		daoModule.addPOJOClass(Department.class);
		daoModule.addPOJOClass(UserRole.class);
		daoModule.addPOJOClass(GroupUser.class);
		daoModule.addPOJOClass(GroupRole.class);
		daoModule.addPOJOClass(RoleFunc.class);
		userDAO = new UserDAO(daoModule);
		roleDAO = new RoleDAO(daoModule);
		departmentDAO = new DepartmentDAO(daoModule);
	}

	public UserDAO getUserDAO() {
		return userDAO;
	}

	public RoleDAO getRoleDAO() {
		return roleDAO;
	}

	public DepartmentDAO getDepartmentDAO() {
		return departmentDAO;
	}

	/**
	 * 保存的密码："1"、随机的盐（32 位十六进制）与密码加盐的 PBKDF2 摘要（小写十六进制）。
	 */
	public static String encodePassword(String password) {
		return encodePassword(password, "1" + randomHex());
	}

	/**
	 * 按保存的密码的形式编码：以 "1" 开头的取其盐做 PBKDF2，其余为早先保存的 "0" 加 MD5。
	 */
	private static String encodePassword(String password, String stored) {
		String text = password == null ? "" : password;
		try {
			if (stored.startsWith("1") && stored.length() >= 33) {
				String salt = stored.substring(0, 33);
				return salt + hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
						new PBEKeySpec(text.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256)).getEncoded());
			}
			return "0" + hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		for (byte b : bytes) {
			result.append(String.format("%02x", b));
		}
		return result.toString();
	}

	/** 16 个随机字节的小写十六进制 */
	private static String randomHex() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return hex(bytes);
	}

	private static boolean passwordMatches(String password, String stored) {
		return stored != null && MessageDigest.isEqual(encodePassword(password, stored).getBytes(StandardCharsets.UTF_8),
				stored.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 用户名与密码相符时返回该用户，否则返回 null。密码也可以是 getLocalUserInfo 给出的一次性凭据
	 * （如 Excel 分析的 Web 查询链接经 GetReportData 登录）。
	 */
	private User checkPassword(String userName, String password) {
		User user = userName == null ? null : userDAO.getByName(userName);
		if (user == null || !(passwordMatches(password, user.getPassword())
				|| password != null && user.getName().equals(loginTokens.remove(password)))) {
			return null;
		}
		return user;
	}

	public boolean login(String userName, String password) {
		User user = checkPassword(userName, password);
		if (user == null) {
			return false;
		}
		stateModule.setCurrentUser(user);
		return true;
	}

	public void logout() {
		stateModule.setCurrentUser(null);
	}

	public boolean isLogged() {
		return stateModule.getCurrentUser() != null;
	}

	public IUser getCurrentUser() {
		return stateModule.getCurrentUser();
	}

	public IUser getUserById(String userId) {
		return userDAO.load(userId);
	}

	public boolean isAdmin(String userId) {
		return hasRoleByUserId(userId, ADMINS);
	}

	public UserLevel getCurUserLevel() {
		IUser user = getCurrentUser();
		if (user == null) {
			return UserLevel.NULL;
		}
		Map<String, Role> roles = getRoleMapOfUser(user.getId());
		if (roles.containsKey(ADMINS)) {
			return UserLevel.ADMINS;
		}
		if (roles.containsKey(GROUPADMINS)) {
			return UserLevel.GROUPADMINS;
		}
		return UserLevel.USER;
	}

	/**
	 * 当前用户的角色（直接的或经由所属组的）之一拥有该功能，或当前用户是管理员。
	 */
	public boolean isCurUserFuncTypeAccessible(String funcTypeName) {
		IUser user = getCurrentUser();
		if (user == null) {
			return false;
		}
		Map<String, Role> roles = getRoleMapOfUser(user.getId());
		return roles.containsKey(ADMINS) || roleDAO.hasFunction(roles.keySet(), funcTypeName);
	}

	/**
	 * 密码相符时返回该用户的登录信息，其密码为只能登录一次的凭据，否则返回 null。
	 */
	public IUserInfo getLocalUserInfo(String userName, String password) {
		final User user = checkPassword(userName, password);
		if (user == null) {
			return null;
		}
		final String token = randomHex();
		loginTokens.put(token, user.getName());
		return new IUserInfo() {
			public String getName() {
				return user.getName();
			}

			public String getPassword() {
				return token;
			}
		};
	}

	public String getCurrentHierarchyId() {
		return DEPARTMENT_HIERARCHY;
	}

	public IDepartment getDepartmentById(String departmentId) {
		return departmentDAO.load(departmentId);
	}

	public IDepartment getDepartmentByCode(String code) {
		return departmentDAO.getByName(code);
	}

	public IDepartment getParentDepartment(String departmentId) {
		Department department = departmentDAO.load(departmentId);
		return department == null ? null : departmentDAO.load(department.getParentId());
	}

	public List<? extends IDepartment> getSubDepartments(String departmentId) {
		return departmentDAO.getSubDepartments(departmentId);
	}

	/**
	 * 用户的第一个组（只有用户组一种部门体系）。
	 */
	public IDepartment getDefaultDepartment(String userId, String hierarchyId) {
		List<Department> departments = departmentDAO.getDepartmentsOfUser(userId);
		return departments.isEmpty() ? null : departments.get(0);
	}

	public List<? extends IDepartment> getDepartmentsOfUser(String userId) {
		return departmentDAO.getDepartmentsOfUser(userId);
	}

	public List<? extends IDepartment> getAllDepartmentsOfUser(String userId) {
		return departmentDAO.getDepartmentsOfUser(userId);
	}

	public IRole getRoleById(String roleId) {
		return roleDAO.load(roleId);
	}

	public boolean hasRoleByUserId(String userId, String roleId) {
		return getRoleMapOfUser(userId).containsKey(roleId);
	}

	public List<? extends IRole> getAllRolesOfUser(String userId) {
		return new ArrayList<Role>(getRoleMapOfUser(userId).values());
	}

	public List<? extends IRole> getAllRolesOfGroup(String groupId) {
		return new ArrayList<Role>(getRoleMapOfGroup(groupId).values());
	}

	/**
	 * 用户直接的角色与其所属各组的角色，按标识。
	 */
	private Map<String, Role> getRoleMapOfUser(String userId) {
		Map<String, Role> roles = new LinkedHashMap<String, Role>();
		for (Role role : roleDAO.getRolesOfUser(userId)) {
			roles.put(role.getId(), role);
		}
		for (Department group : departmentDAO.getDepartmentsOfUser(userId)) {
			roles.putAll(getRoleMapOfGroup(group.getId()));
		}
		return roles;
	}

	/**
	 * 组的角色，加上各上级组赋给下级组的角色。
	 */
	private Map<String, Role> getRoleMapOfGroup(String groupId) {
		Map<String, Role> roles = new LinkedHashMap<String, Role>();
		for (Role role : roleDAO.getRolesOfGroup(groupId, false)) {
			roles.put(role.getId(), role);
		}
		Department group = departmentDAO.load(groupId);
		while (group != null && group.getParentId() != null) {
			for (Role role : roleDAO.getRolesOfGroup(group.getParentId(), true)) {
				roles.put(role.getId(), role);
			}
			group = departmentDAO.load(group.getParentId());
		}
		return roles;
	}
}
