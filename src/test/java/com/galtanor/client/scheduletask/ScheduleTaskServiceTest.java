package com.galtanor.client.scheduletask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.oltp.GaltaNorModule;
import bof.sdk.ClientConnector;
import bof.sdk.RemoteException;

import com.galtanor.ShopReports;
import com.galtanor.util.ScheduleService;

/**
 * Schedule tasks over HTTP as the browser keeps them, and their runs: the run logs in to the program through the
 * SDK, runs a report for each candidate value of its parameter and dispatches the results ONLINE (stored reports
 * in a new folder) or to FILESYSTEM (files); the stored tasks are started as the program starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScheduleTaskServiceTest {

	private static final String SHOP = "jdbc:hsqldb:mem:scheduleshop";

	private static TestServer server;

	private static ClientConnector connector;

	private static Connection shop;

	private static String dsId;

	private static String reportId;

	private static String paramId;

	private static String wrongPasswordRun;

	private static final List<String> runLog = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("ScheduleTaskServiceTest");
		shop = DriverManager.getConnection(SHOP, "SA", "");
		Statement st = shop.createStatement();
		st.execute("create table sales (id int primary key, region varchar(10), product varchar(20), amount int)");
		st.execute("insert into sales values (1,'E','apple',10),(2,'E','pear',20),(3,'W','apple',30),(4,'W','plum',40),(5,'N','fig',50)");
		connector = server.open("admin", "manager");

		// a report on a view whose text query has a parameter of two candidate values, made as the browser does
		Map<String, Object> dataSource = new HashMap<String, Object>();
		dataSource.put("name", "shop");
		dataSource.put("driver", "org.hsqldb.jdbc.JDBCDriver");
		dataSource.put("url", SHOP);
		dataSource.put("user", "SA");
		dataSource.put("driverType", "HSQL");
		dsId = (String) call("DataSourceService", "createDataSource", dataSource);
		reportId = report("salesreport", "select id, region, product, amount from sales where region = ^P_"
				+ param("region", "Region", "[[\"E\",\"East\"],[\"W\",\"West\"]]") + "^ order by id");
		paramId = ((JSONArray) call("ScheduleTaskService", "getParameterListByReportId", reportId)).getJSONObject(0).getString("id");

		// tasks stored before the start: one with a define that cannot be scheduled, one not yet started, one that
		// runs within a minute with a wrong password and one due then too that is deleted; then the schedule starts
		// as the program's start does it, on the server-url of the framework's XML file, here pointed at this server
		Calendar nextMinute = Calendar.getInstance();
		nextMinute.add(Calendar.SECOND, 70);
		wrongPasswordRun = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(nextMinute.getTime());
		call("ScheduleTaskService", "createScheduleTask", "DEFAULT_TREENODE", "a_baddate", "", "", define("tomorrow", "DAILY",
				"manager", "ONLINE"), "INITIAL");
		call("ScheduleTaskService", "createScheduleTask", "DEFAULT_TREENODE", "b_stored", "", "", define("2099-01-01 09:00",
				"DAILY", "manager", "ONLINE"), "INITIAL");
		call("ScheduleTaskService", "createScheduleTask", "DEFAULT_TREENODE", "c_wrongpwd", "", "", define(wrongPasswordRun,
				"DAILY", "wrong", "ONLINE"), "INITIAL");
		call("ScheduleTaskService", "createScheduleTask", "DEFAULT_TREENODE", "d_deleted", "", "", define(wrongPasswordRun,
				"DAILY", "wrong", "ONLINE"), "INITIAL");
		Logger.getLogger("com.galtanor.util.ScheduleTaskThread").addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				runLog.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		GaltaNorModule.getInstance().getFramework().getFrameworkConfiguraion().getDocument()
				.getElementsByTagName("server-url").item(0).setTextContent(server.getUrl());
		ScheduleService.getInstance().init();
		call("CatalogTreeModule", "deleteCatalogElement", "SCHEDULETASK.d_deleted");
	}

	@AfterClass
	public static void stop() throws Exception {
		shop.close();
		server.stop();
	}

	/** A list parameter of the shop, its first value the default: its id. */
	private static String param(String name, String alias, String values) {
		String comboDefine = "{\"standby_value\":\"value\",\"standby_alias\":\"displayvalue\",\"standby_parent\":\"\","
				+ "\"default_value\":\"value\",\"default_alias\":\"displayvalue\",\"default_parent\":\"\",\"root_value\":\"\",\"root_alias\":\"\"}";
		return (String) call("ParamService", "createParam", dsId, "PARAMS", name, alias, "", "STRING", "CONSTLIST", values,
				"CONSTLIST", values.substring(0, values.indexOf(']') + 1) + "]", true, false, "COMBOBOX", comboDefine, "CONSTLIST", "",
				"PARENT_CHILD", "", false);
	}

	/** A report saved on a view of the text query, as the browser makes them: its id. */
	private static String report(String name, String sql) {
		String viewClient = ((JSONArray) call("BusinessViewService", "createBusinessView", dsId, true)).getString(0);
		call("BusinessViewService", "createTextQuery", viewClient, sql);
		String viewId = (String) call("BusinessViewService", "saveAs", viewClient, "DEFAULT_TREENODE", name + "view", name, "");
		String reportClient = ((JSONObject) call("ClientReportService", "createSimpleReport")).getString("clientId");
		call("ClientReportService", "initFromBizView", reportClient, viewId, true);
		return (String) call("ClientReportService", "saveAs", reportClient, name, "Sales report", "", "DEFAULT_TREENODE");
	}

	private static Object call(String service, String method, Object... args) {
		return connector.remoteInvoke(service, method, args).getResult();
	}

	private static String define(String firstRunTime, String interval, String password, String way) {
		return "{\"firstRunTime\":\"" + firstRunTime + "\",\"interval\":\"" + interval + "\",\"reportId\":\"" + reportId
				+ "\",\"user\":{\"username\":\"admin\",\"password\":\"" + password + "\"},\"wayOfDispatch\":\"" + way
				+ "\",\"format\":\"CSV\",\"disabled\":false,\"parameters\":[\"" + paramId + "\"]}";
	}

	private static JSONObject open(String taskId) {
		return (JSONObject) call("ScheduleTaskService", "openScheduleTask", taskId);
	}

	private static String state(String taskId) {
		JSONObject task = open(taskId);
		return task.getString("status") + " " + task.get("nextRunTime");
	}

	/** Tries the probe every half second until it answers something other than null. */
	private static <T> T waitFor(String what, Callable<T> probe) throws Exception {
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(500)) {
			try {
				T result = probe.call();
				if (result != null) {
					return result;
				}
			} catch (RemoteException e) {
				// not ready yet
			}
		}
		fail("no " + what);
		return null;
	}

	/** The folders of a task's runs under the root folder. */
	private static List<JSONObject> runFolders(String taskName) {
		List<JSONObject> folders = new ArrayList<JSONObject>();
		JSONArray roots = (JSONArray) call("CatalogService", "getChildElements", "DEFAULT_TREENODE");
		for (int i = 0; i < roots.length(); i++) {
			if (roots.getJSONObject(i).getString("name").startsWith(taskName + "_")) {
				folders.add(roots.getJSONObject(i));
			}
		}
		return folders;
	}

	/** Opens a report, runs it and answers its first page as text, one row a line. */
	private static String rows(String id, String region) {
		String client = ((JSONObject) call("ClientReportService", "openQuery", id)).getString("clientId");
		if (region != null) {
			call("ClientReportService", "setParamValue", client, paramId, region, region);
		}
		call("ClientReportService", "executeQuery", client);
		JSONArray page = ((JSONArray) call("ClientReportService", "getReportData", client, 0)).getJSONArray(0);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < page.length(); i++) {
			JSONArray row = page.getJSONArray(i);
			text.append(row.getString(0)).append(',').append(row.getString(1)).append(';');
		}
		return text.toString();
	}

	@Test
	public void createUpdateOpenAndNoTwoTasksOfOneName() {
		String id = (String) call("ScheduleTaskService", "createScheduleTask", "DEFAULT_TREENODE", "kept", "Kept", "one",
				define("2099-01-01 09:00", "DAILY", "manager", "ONLINE"), "INITIAL");
		assertEquals("SCHEDULETASK.kept", id);
		call("ScheduleTaskService", "updateScheduleTask", id, "kept", "Kept weekly", "two", define("2099-01-01 09:00",
				"WEEKLY", "manager", "FILESYSTEM"), "INITIAL");
		JSONObject task = open(id);
		assertEquals("kept|Kept weekly|two|INITIAL", task.getString("name") + "|" + task.getString("alias") + "|"
				+ task.getString("desc") + "|" + task.getString("status"));
		assertTrue(task.getString("define").contains("\"interval\":\"WEEKLY\""));
		try {
			call("ScheduleTaskService", "createScheduleTask", "DEFAULT_TREENODE", "kept", "", "", "{}", "INITIAL");
			fail("two tasks of one name");
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("SYSRES_DUPLICATE_NAME"));
		}
	}

	@Test
	public void fileSystemRunOfATaskNotStartedWritesAFilePerCandidateValue() throws Exception {
		File base = new File("c:\\freequery_report");
		String id = (String) call("ScheduleTaskService", "createScheduleTask", "DEFAULT_TREENODE", "files", "", "", define(
				"2099-01-01 09:00", "DAILY", "manager", "FILESYSTEM"), "INITIAL");
		call("ScheduleTaskService", "runNow", id);
		File folder = waitFor("folder", () -> {
			File[] folders = base.listFiles();
			for (int i = 0; folders != null && i < folders.length; i++) {
				if (folders[i].isDirectory() && folders[i].getName().startsWith("files_")) {
					return folders[i];
				}
			}
			return null;
		});
		try {
			final File east = new File(folder, "Sales report_East.csv");
			final File west = new File(folder, "Sales report_West.csv");
			assertEquals("id,region,product,amount\n1,E,apple,10\n2,E,pear,20\n", waitFor("East file", () -> west.exists()
					? new String(Files.readAllBytes(east.toPath()), Charset.forName("GBK")).replace("\r", "") : null));
			assertEquals("id,region,product,amount\n3,W,apple,30\n4,W,plum,40\n", waitFor("West file", () -> {
				String text = new String(Files.readAllBytes(west.toPath()), Charset.forName("GBK")).replace("\r", "");
				return text.endsWith("40\n") ? text : null;
			}));
		} finally {
			for (File file : folder.listFiles()) {
				file.delete();
			}
			folder.delete();
			base.delete();
		}
	}

	@Test
	public void fileSystemRunGoesOnAfterACandidateValueWhoseRunFails() throws Exception {
		String units = (String) call("ParamService", "createParam", dsId, "PARAMS", "units", "Units", "", "INTEGER", "CONSTLIST",
				"[[\"0\",\"0\"],[\"10\",\"10\"]]", "CONSTLIST", "[[\"10\",\"10\"]]", true, false, "COMBOBOX",
				"{\"standby_value\":\"value\",\"standby_alias\":\"displayvalue\",\"default_value\":\"value\",\"default_alias\":\"displayvalue\"}",
				"CONSTLIST", "", "PARENT_CHILD", "", false);
		String perUnit = report("perunit", "select id, amount / ^P_" + units + "^ as per from sales where id = 1");
		String task = (String) call("ScheduleTaskService", "createScheduleTask", "DEFAULT_TREENODE", "perunit", "", "",
				define("2099-01-01 09:00", "DAILY", "manager", "FILESYSTEM").replace(reportId, perUnit).replace(paramId,
						((JSONArray) call("ScheduleTaskService", "getParameterListByReportId", perUnit)).getJSONObject(0).getString("id")), "INITIAL");
		call("ScheduleTaskService", "runNow", task);
		File[] ten = new File[1];
		try {
			// the run by 0 fails; the run by 10 still writes its file
			assertEquals("id,per\n1,1\n", waitFor("file of 10", () -> {
				File[] folders = new File("c:\\freequery_report").listFiles();
				for (int i = 0; folders != null && i < folders.length; i++) {
					File file = new File(folders[i], "Sales report_10.csv");
					if (folders[i].getName().startsWith("perunit_") && file.length() > 0) {
						ten[0] = file;
						return new String(Files.readAllBytes(file.toPath()), Charset.forName("GBK")).replace("\r", "");
					}
				}
				return null;
			}));
		} finally {
			if (ten[0] != null) {
				ten[0].delete();
				ten[0].getParentFile().delete();
			}
		}
	}

	@Test
	public void fileSystemRunOfATaskWithoutAFormatWritesExcel() throws Exception {
		String id = (String) call("ScheduleTaskService", "createScheduleTask", "DEFAULT_TREENODE", "noformat", "", "", define(
				"2099-01-01 09:00", "DAILY", "manager", "FILESYSTEM").replace("\"CSV\"", "\"\""), "INITIAL");
		call("ScheduleTaskService", "runNow", id);
		File[] east = new File[1];
		try {
			assertEquals("E", waitFor("East file", () -> {
				File[] folders = new File("c:\\freequery_report").listFiles();
				for (int i = 0; folders != null && i < folders.length; i++) {
					if (folders[i].getName().startsWith("noformat_") && new File(folders[i], "Sales report_West.xls").exists()) {
						east[0] = new File(folders[i], "Sales report_East.xls");
						HSSFSheet sheet = ShopReports.sheet(Files.readAllBytes(east[0].toPath()));
						return ShopReports.cell(sheet, sheet.getLastRowNum(), 1);
					}
				}
				return null;
			}));
		} finally {
			if (east[0] != null) {
				for (File file : east[0].getParentFile().listFiles()) {
					file.delete();
				}
				east[0].getParentFile().delete();
			}
		}
	}

	@Test
	public void onlineRunKeepsASnapshotPerCandidateValue() throws Exception {
		String id = (String) call("ScheduleTaskService", "createScheduleTask", "DEFAULT_TREENODE", "online", "", "", define(
				"2099-01-01 09:00", "DAILY", "manager", "ONLINE"), "INITIAL");
		call("ScheduleTaskService", "startTask", id);
		call("ScheduleTaskService", "runNow", id);
		String folderId = waitFor("folder", () -> {
			List<JSONObject> folders = runFolders("online");
			return folders.isEmpty() ? null : folders.get(0).getString("id");
		});
		Map<String, String> stored = new HashMap<String, String>();
		waitFor("two stored reports", () -> {
			JSONArray reports = (JSONArray) call("CatalogService", "getChildElements", folderId);
			for (int i = 0; i < reports.length(); i++) {
				stored.put(reports.getJSONObject(i).getString("name"), rows(reports.getJSONObject(i).getString("id"), null));
			}
			return stored.size() == 2 ? stored : null;
		});
		assertEquals("1,E;2,E;", stored.get("Sales report_East"));
		assertEquals("3,W;4,W;", stored.get("Sales report_West"));

		// the stored reports replay their snapshot; the report itself reads the changed database
		shop.createStatement().execute("insert into sales values (6,'E','kiwi',60)");
		JSONArray reports = (JSONArray) call("CatalogService", "getChildElements", folderId);
		for (int i = 0; i < reports.length(); i++) {
			assertEquals(stored.get(reports.getJSONObject(i).getString("name")), rows(reports.getJSONObject(i).getString("id"), null));
		}
		assertEquals("1,E;2,E;6,E;", rows(reportId, "E"));
		shop.createStatement().execute("delete from sales where id = 6");
	}

	@Test
	public void parameterHelpersOfAReport() {
		JSONArray params = (JSONArray) call("ScheduleTaskService", "getParameterListByReportId", reportId);
		assertEquals(1, params.length());
		assertEquals("Region", params.getJSONObject(0).getString("alias"));
		assertEquals(2, ((Number) call("ScheduleTaskService", "getParamStandbyCount", reportId, paramId)).intValue());
	}

	@Test
	public void parameterCombinationsOfAReportOfTwoListParameters() {
		String twoParams = report("regionproduct", "select id from sales where region = ^P_" + param("region2", "Region",
				"[[\"E\",\"East\"],[\"W\",\"West\"]]") + "^ and product = ^P_" + param("product", "Product",
				"[[\"apple\",\"Apple\"],[\"pear\",\"Pear\"],[\"fig\",\"Fig\"]]") + "^");
		JSONArray params = (JSONArray) call("ScheduleTaskService", "getParameterListByReportId", twoParams);
		String region = params.getJSONObject(0).getString("id"), product = params.getJSONObject(1).getString("id");
		JSONArray combinations = (JSONArray) call("ScheduleTaskService", "getAllParameterCombination", twoParams,
				Arrays.asList(region, product));
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < combinations.length(); i++) {
			JSONObject combination = combinations.getJSONObject(i);
			text.append(combination.length()).append(combination.getString(region)).append(combination.getString(product)).append(';');
		}
		assertEquals("2Eapple;2Epear;2Efig;2Wapple;2Wpear;2Wfig;", text.toString());
	}

	@Test
	public void startCancelRestartAndTheTasksStoredAtStart() {
		assertEquals("SCHEDULED 2099-01-01 09:00:00", state("SCHEDULETASK.b_stored"));
		assertEquals("INITIAL null", state("SCHEDULETASK.a_baddate"));

		String id = (String) call("ScheduleTaskService", "createScheduleTask", "DEFAULT_TREENODE", "timed", "", "", define(
				"2099-01-01 09:00", "DAILY", "manager", "ONLINE"), "INITIAL");
		assertEquals("INITIAL null", state(id));
		call("ScheduleTaskService", "startTask", id);
		assertEquals("SCHEDULED 2099-01-01 09:00:00", state(id));
		call("ScheduleTaskService", "cancelTask", id);
		assertEquals("READY", open(id).getString("status"));
		call("ScheduleTaskService", "updateScheduleTask", id, "timed", "", "", define("2098-06-01 10:30", "MONTHLY",
				"manager", "ONLINE"), "READY");
		call("ScheduleTaskService", "restartTask", id);
		assertEquals("SCHEDULED 2098-06-01 10:30:00", state(id));
		call("ScheduleTaskService", "restartTask", id);
		assertEquals("SCHEDULED 2098-06-01 10:30:00", state(id));
	}

	@Test
	public void wrongPasswordRunReportsFailedLoginAndRunsAgainNextDayBesideADeletedTask() throws Exception {
		String first = wrongPasswordRun + ":00";
		String state = waitFor("run", () -> {
			String now = state("SCHEDULETASK.c_wrongpwd");
			return now.startsWith("SCHEDULED") && !now.endsWith(first) ? now : null;
		});
		Calendar next = Calendar.getInstance();
		next.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(wrongPasswordRun));
		next.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("SCHEDULED " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(next.getTime()) + ":00", state);
		assertTrue(runLog.toString(), runLog.contains("Can not login!"));
		assertTrue(runFolders("c_wrongpwd").isEmpty());
	}
}
