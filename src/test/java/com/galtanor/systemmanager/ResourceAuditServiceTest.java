package com.galtanor.systemmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.framework.TestServer;
import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;
import bof.sdk.RemoteException;

/**
 * Resource audit: requests, the auditor's list, approval and refusal, and the audit report, by remote calls.
 */
public class ResourceAuditServiceTest {

	private static TestServer server;

	private static ClientConnector connector;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.start("ResourceAuditServiceTest");
		connector = server.open("admin", "manager");
		// Auditing is switched on once, through the config service, before any test makes a
		// request; every test below relies on it.
		Map<String, String> audit = new HashMap<String, String>();
		audit.put("key", "RESOURCES_AUDIT");
		audit.put("value", "true");
		call("ConfigClientService", "updateSystemConfigs", Collections.singletonList(audit));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static Object call(String service, String method, Object... args) {
		return connector.remoteInvoke(service, method, args).getResult();
	}

	private static String link(String name) {
		// The same name is passed twice, and the returned id is what the audit calls take as the
		// resource id.
		return (String) call("URLLinkService", "createURLLink", "DEFAULT_TREENODE", name, name, "", "http://h/", "");
	}

	/** Requests an audit of the resource and returns the id of the request. */
	private static String request(String resId, String auditType) {
		// The request id is looked up in the waiting list by resource id; each test makes a fresh
		// link, so the first match is that request.
		call("BusinessViewService", "insertAudit", resId, auditType, "WAITING");
		JSONArray waiting = (JSONArray) call("ResourceAuditService", "getAuditResultByStatus", "WAITING");
		for (int i = 0; i < waiting.length(); i++) {
			if (waiting.getJSONObject(i).getString("resId").equals(resId)) {
				return waiting.getJSONObject(i).getString("id");
			}
		}
		throw new AssertionError("no request for " + resId);
	}

	@Test
	public void requestApproveRefuseAndReport() {
		String a = request(link("甲"), "QUERY");
		String b = request(link("乙"), "QUERY");
		// One request is passed and one refused, each with its own remark; the status comes back
		// as display text, not the code that was sent.
		call("ResourceAuditService", "updateStatus", Collections.singletonList(a), "QUERY", "PASSED", "好");
		call("ResourceAuditService", "updateStatus", Collections.singletonList(b), "QUERY", "NOPASS", "不好");
		JSONObject passed = (JSONObject) call("ResourceAuditService", "getAuditResultById", a);
		assertEquals(Arrays.asList("甲", "URL", "审核通过", "好", "管理员"), Arrays.asList(passed.getString("resName"),
				passed.getString("resType"), passed.getString("status"), passed.getString("remark"),
				passed.getString("auditUserName")));
		assertEquals("审核不通过", ((JSONObject) call("ResourceAuditService", "getAuditResultById", b)).getString("status"));
		try {
			// A request already decided may not be decided again, whatever the new status.
			call("ResourceAuditService", "updateStatus", Collections.singletonList(a), "QUERY", "NOPASS", "");
			fail("audited twice");
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("RESOURCE_HAS_AUDIT"));
		}

		// the audit report lists the current user's requests
		call("ResourceAuditService", "initResAuditReport");
		String clientId = ((JSONObject) call("ClientReportService", "openQuery", "SYSTEM资源审核查询报表"))
				.getString("clientId");
		// A null status counts requests of every status; it is counted right before the report
		// runs, so the figure holds whichever test ran first.
		int requests = ((JSONArray) call("ResourceAuditService", "getAuditResultByStatus", (Object) null)).length();
		assertEquals(requests, call("ClientReportService", "executeQuery", clientId));
	}

	@Test
	public void aRefusedImportIsRemoved() {
		String link = link("丙");
		call("ResourceAuditService", "updateStatus", Collections.singletonList(request(link, "IMPORT")), "IMPORT",
				"NOPASS", "");
		try {
			// Refusing an IMPORT request deletes the resource itself, so reading the link must
			// fail.
			call("URLLinkService", "getURLLink", link);
			fail("still there");
		} catch (RemoteException e) {
			// the link and its node are gone
		}
		// An unknown request id gives null rather than an error.
		assertNull(call("ResourceAuditService", "getAuditResultById", "NO_SUCH_REQUEST"));
	}
}
