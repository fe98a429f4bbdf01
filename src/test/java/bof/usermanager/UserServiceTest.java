package bof.usermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.Framework;
import bof.framework.TestServer;
import bof.repository.IDAOModule;
import bof.repository.IOperationLogModule;
import bof.sdk.ClientConnector;
import bof.sdk.RemoteException;
import bof.user.IRole;
import bof.util.UserLevel;

import com.galtanor.sdk.user.Role;
import com.galtanor.sdk.user.User;
import com.galtanor.sdk.user.UserService;

/**
 * The SDK's UserService through ClientConnector against the remote-call servlet of the framework started from
 * bof-config.xml (in-memory repository), served by the JDK's HTTP server with a cookie session.
 */
public class UserServiceTest {

	private static TestServer server;

	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("UserServiceTest");
		url = server.getUrl();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}


	private static Object call(ClientConnector connector, String method) {
		return connector.remoteInvoke("UserService", method, new Object[0]).getResult();
	}

	private static void assertRefused(String retCode, Runnable call) {
		try {
			call.run();
			fail("not refused");
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(retCode));
		}
	}

	private static UserManagerModule userManager() {
		return (UserManagerModule) Framework.getInstance().getModule("UserManagerModule");
	}

	private static void endTransaction() {
		((IDAOModule) Framework.getInstance().getModule("DAOModule")).doRollback();
	}

	/** The names of the user's roles, read by the user manager as the server sees them. */
	private static List<String> roleNames(String userId) {
		List<String> names = new ArrayList<String>();
		try {
			for (IRole role : userManager().getAllRolesOfUser(userId)) {
				names.add(role.getName());
			}
		} finally {
			endTransaction();
		}
		return names;
	}

	@Test
	public void administratorLogsInAndOut() {
		ClientConnector connector = server.open("ADMIN", "manager");
		assertEquals(Boolean.TRUE, call(connector, "isLogged"));
		call(connector, "logout");
		assertEquals(Boolean.FALSE, call(connector, "isLogged"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		ClientConnector connector = new ClientConnector(url);
		assertFalse(connector.open("ADMIN", "wrong"));
		assertEquals(Boolean.FALSE, call(connector, "isLogged"));
	}

	@Test
	public void administratorCreatesGroupRoleAndUsersAndGivesRoles() {
		UserService users = new UserService(server.open("admin", "manager"));
		String groupId = users.createGroup("sales", "Sales", "the sales", null);
		assertEquals(groupId, users.getGroupByName("sales").getId());
		String roleId = users.createRole("seller", "Seller", "sells");
		String groupRoleId = users.createRole("clerk", "Clerk", "keeps books");
		String annId = users.createUser("ann", "Ann", "first", "pw-ann", groupId);
		String bobId = users.createUser("bob", "Bob", "second", "pw-bob", groupId);
		users.addRolesToUser(annId, new String[] { roleId });
		users.addRolesToGroup(groupId, Arrays.asList(groupRoleId));

		assertEquals(Arrays.asList("seller", "clerk"), roleNames(annId));
		assertEquals(Arrays.asList("clerk"), roleNames(bobId));
		assertEquals(Boolean.TRUE, call(server.open("bob", "pw-bob"), "isLogged"));
	}

	@Test
	public void findsUsersByNameAndPartOfName() {
		UserService users = new UserService(server.open("ADMIN", "manager"));
		String id = users.createUser("carla.finder", "Carla", "finds", "pw", "GROUP");
		users.createUser("carlos.finder", "Carlos", "finds too", "pw", null);

		User user = users.getUserByName("carla.finder");
		assertEquals(id, user.getId());
		assertEquals("Carla", user.getAlias());
		assertEquals("finds", user.getDesc());
		List<?> found = users.searchUserLikeName("CARL");
		assertEquals(2, found.size());
		assertEquals("carla.finder", ((User) found.get(0)).getName());
		assertEquals(0, users.searchUserLikeName("nobody-has-this").size());
	}

	@Test
	public void updatesAndDeletesUsersRolesAndGroups() {
		final UserService users = new UserService(server.open("ADMIN", "manager"));
		final String groupId = users.createGroup("updated.group", "Old", "old", "GROUP");
		final String roleId = users.createRole("updated.role", "Old", "old");
		final String userId = users.createUser("updated.user", "Old", "old", "old-pw", groupId);
		users.addRolesToUser(userId, new String[] { roleId });

		users.updateUser(userId, "New", "new", "new-pw");
		users.updateRole(roleId, "New role", "new");
		users.updateGroup(groupId, "New group", "new");
		assertEquals("New", users.getUserByName("updated.user").getAlias());
		assertFalse(new ClientConnector(url).open("updated.user", "old-pw"));
		server.open("updated.user", "new-pw");
		Role role = users.getRoleById(roleId);
		assertEquals("New role", role.getAlias());
		assertEquals("new", role.getDesc());
		assertEquals("New group", users.getGroupByName("updated.group").getAlias());

		users.deleteRole(roleId);
		// what is left comes from GROUP, the parent group, which passes USERS on to its subgroups
		assertEquals(Arrays.asList("Users"), roleNames(userId));
		users.deleteUser(userId);
		users.deleteGroup(groupId);
		assertRefused("USER_NOT_EXIST", new Runnable() {
			public void run() {
				users.getUserByName("updated.user");
			}
		});
		assertRefused("ROLE_NOT_EXIST", new Runnable() {
			public void run() {
				users.getRoleById(roleId);
			}
		});
		assertRefused("GROUP_NOT_EXIST", new Runnable() {
			public void run() {
				users.getGroupByName("updated.group");
			}
		});
	}

	@Test
	public void userManagementIsRefusedToNonAdministrators() {
		final UserService users = new UserService(server.open("user", "user"));
		assertEquals("USER", users.getUserByName("user").getId());
		assertRefused("NO_PERMISSION", new Runnable() {
			public void run() {
				users.createUser("mallory", "Mallory", "", "pw", null);
			}
		});
	}

	@Test
	public void duplicateNamesAndGroupsWithSubgroupsAreRefused() {
		final UserService users = new UserService(server.open("ADMIN", "manager"));
		final String parentId = users.createGroup("parent.group", "Parent", "", null);
		users.createGroup("child.group", "Child", "", parentId);
		assertRefused("DUPLICATE_NAME", new Runnable() {
			public void run() {
				users.createUser("Admin", "Another admin", "", "pw", null);
			}
		});
		assertRefused("GROUP_HAS_SUBGROUP", new Runnable() {
			public void run() {
				users.deleteGroup(parentId);
			}
		});
		assertNotNull(users.getGroupByName("parent.group"));
	}

	@Test
	public void rightsComeFromTheRolesOfTheUserAndItsGroups() {
		String ginaId = new UserService(server.open("ADMIN", "manager")).createUser("gina", "Gina", "", "pw", "GROUP");
		UserManagerModule userManager = userManager();
		try {
			assertTrue(userManager.isAdmin("SERVICE"));
			// saved salted, so not the same twice; neither it nor a used login of getLocalUserInfo logs in
			String saved = userManager.getUserDAO().getByName("gina").getPassword();
			assertFalse(saved.equals(UserManagerModule.encodePassword("pw")));
			assertFalse(userManager.login("gina", saved));
			String once = userManager.getLocalUserInfo("gina", "pw").getPassword();
			assertTrue(userManager.login("gina", once));
			assertFalse(userManager.login("gina", once));
			assertNull(userManager.getLocalUserInfo("gina", "wrong"));
			assertEquals("GROUP", userManager.getDefaultDepartment(ginaId, userManager.getCurrentHierarchyId()).getId());

			assertTrue(userManager.login("gina", "pw"));
			assertEquals(UserLevel.USER, userManager.getCurUserLevel());
			// USERS (given to GROUP) has it; only POWERUSERS has the second one
			assertTrue(userManager.isCurUserFuncTypeAccessible("BROWSE_FLEXIBLEREPORT"));
			assertFalse(userManager.isCurUserFuncTypeAccessible("CUSTOM_DEFINEDATASET_SQLQUERY"));
			assertTrue(userManager.login("admin", "manager"));
			assertEquals(UserLevel.ADMINS, userManager.getCurUserLevel());
			assertTrue(userManager.isCurUserFuncTypeAccessible("CUSTOM_DEFINEDATASET_SQLQUERY"));
			userManager.logout();
			assertEquals(UserLevel.NULL, userManager.getCurUserLevel());
			assertFalse(userManager.isCurUserFuncTypeAccessible("BROWSE_FLEXIBLEREPORT"));
		} finally {
			userManager.logout();
			endTransaction();
		}
	}

	@Test
	public void operationLogEntriesAreWrittenAndDeletedByTime() {
		IOperationLogModule log = (IOperationLogModule) Framework.getInstance().getModule("operationlog");
		IDAOModule dao = (IDAOModule) Framework.getInstance().getModule("DAOModule");
		log.delete("2000-01-01 00:00:00", "2999-12-31 23:59:59"); // the start's, the logins' and the other tests' entries
		log.addOperationLog("admin", "管理员", "登录", "detail", "s1");
		log.addOperationLog("user", "普通用户", "登录", "detail", "s2");
		dao.doCommit();
		try {
			assertEquals(0, log.delete("2000-01-01 00:00:00", "2000-12-31 23:59:59"));
			assertEquals(2, log.delete("2000-01-01 00:00:00", "2999-12-31 23:59:59"));
			assertEquals(0, log.delete("2000-01-01 00:00:00", "2999-12-31 23:59:59"));
		} finally {
			dao.doRollback();
		}
	}
}
