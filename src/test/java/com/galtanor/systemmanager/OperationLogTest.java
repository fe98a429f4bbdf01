package com.galtanor.systemmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;

import com.galtanor.sdk.user.UserService;

/**
 * The operation log written by the jobs, read through its built-in report (made at start) as the browser runs it.
 */
public class OperationLogTest {

	/**
	 * Id of the built-in report and the prefix of its parameter names; each parameter's name is
	 * appended to PARAM.
	 */
	private static final String REPORT = "I2c94902b1637b197011637b5e69a0016";

	private static final String PARAM = "OutputParameter.I2c94902b163282dd0116328ec4d90037.SYSTEM操作日志";

	private static TestServer server;

	private static ClientConnector connector;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("OperationLogTest");
		connector = server.open("admin", "manager");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static Object call(String service, String method, Object... args) {
		return connector.remoteInvoke(service, method, args).getResult();
	}

	/** Runs the report for a type ("ALL" for every type) and a time range; returns its rows. */
	private static JSONArray logs(String type, String from, String to) {
		String clientId = ((JSONObject) call("ClientReportService", "openQuery", REPORT)).getString("clientId");
		call("ClientReportService", "setParamValue", clientId, PARAM + "类型", type, type);
		call("ClientReportService", "setParamValue", clientId, PARAM + "开始时间", from, from);
		call("ClientReportService", "setParamValue", clientId, PARAM + "结束时间", to, to);
		call("ClientReportService", "executeQuery", clientId);
		// Rows of the first page of the result.
		return ((JSONArray) call("ClientReportService", "getReportData", clientId, 0)).getJSONArray(0);
	}

	@Test
	public void entriesOfTheJobsInTheBuiltInReport() {
		// The log already has entries from server start and from other tests, so only the growth
		// is checked.
		int before = logs("ALL", "2000-01-01 00:00:00", "2100-01-01 00:00:00").length();
		call("URLLinkService", "createURLLink", "DEFAULT_TREENODE", "home", "主页", "", "http://h/", "");
		call("URLLinkService", "createURLLink", "DEFAULT_TREENODE", "wiki", "百科", "", "http://w/", "");
		// Updating the system configs writes the third entry, after the two links.
		call("ConfigClientService", "updateSystemConfigs", Collections.singletonList(Collections.singletonMap(
				"key", "NULL_SHOW")));
		JSONArray all = logs("ALL", "2000-01-01 00:00:00", "2100-01-01 00:00:00");
		assertEquals(before + 3, all.length());
		JSONArray links = logs("新建链接", "2000-01-01 00:00:00", "2100-01-01 00:00:00");
		assertEquals(2, links.length());
		// Columns: 1 user, 2 user name, 3 type, 4 details.
		JSONArray row = links.getJSONArray(0);
		assertEquals(Arrays.asList("admin", "管理员", "新建链接"), Arrays.asList(row.getString(1), row.getString(2),
				row.getString(3)));
		assertTrue(row.getString(4), row.getString(4).startsWith("URL链接名称:"));
		// A range in which nothing was logged gives no rows.
		assertEquals(0, logs("ALL", "2000-01-01 00:00:00", "2000-01-02 00:00:00").length());
	}

	@Test
	public void startLoginsUserManagementAndLogoutAreListed() {
		// A connection of its own, so its logout is logged without closing the class's connector.
		ClientConnector admin = server.open("admin", "manager");
		UserService users = new UserService(admin);
		String group = users.createGroup("sales", "销售组", "", "");
		String user = users.createUser("tom", "汤姆", "", "pw", group);
		users.addRolesToUser(user, new String[] { "POWERUSERS" });
		admin.close();
		List<String> rows = new ArrayList<String>();
		JSONArray all = logs("ALL", "2000-01-01 00:00:00", "2100-01-01 00:00:00");
		for (int i = 0; i < all.length(); i++) {
			rows.add(all.getJSONArray(i).getString(1) + " " + all.getJSONArray(i).getString(3) + " " + all.getJSONArray(i).getString(4));
		}
		// Server start has no user, hence the leading space.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList(" 服务器启动 服务器启动", "admin 登录 用户名称:管理员;用户ID:ADMIN",
				"admin 新建用户组 用户组名称:销售组;用户组ID:" + group, "admin 新建用户 用户名称:汤姆;用户ID:" + user,
				"admin 修改用户角色 用户名称:汤姆;用户ID:" + user, "admin 注销 用户名称:管理员;用户ID:ADMIN")));
	}
}
