package bof.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import bof.net.sf.json.JSONObject;

public class RMIServletTest {

	@BeforeClass
	public static void startFramework() {
		Framework.start("bof-config-rmi-test.xml");
	}

	@AfterClass
	public static void stopFramework() {
		Framework.stop();
	}

	@Before
	public void clearEvents() {
		RecordingModule.events.clear();
	}

	private static JSONObject call(HttpServletRequest request) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new RMIServlet().service(request, TestHttp.response(out));
		return JSONObject.fromString(out.toString("UTF-8"));
	}

	private static JSONObject call(String className, String methodName, String params) throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("className", className);
		parameters.put("methodName", methodName);
		parameters.put("params", params);
		return call(TestHttp.request(parameters, null, TestHttp.session()));
	}

	@Test
	public void callAnswersResultAndCommits() throws Exception {
		JSONObject answer = call("Recorder", "hello", "[\"world\"]");
		assertEquals("{\"retCode\":\"0\",\"result\":\"hello world\"}", answer.toString());
		assertEquals(Arrays.asList("start", "commit", "end"), RecordingModule.events);
	}

	@Test
	public void readsUrlEncodedBody() throws Exception {
		String body = "className=Recorder&methodName=hello&params=%5B%22%E4%B8%96%E7%95%8C%22%5D";
		JSONObject answer = call(TestHttp.request(new HashMap<String, String>(), body, TestHttp.session()));
		assertEquals("hello 世界", answer.get("result"));
	}

	@Test
	public void picksTheOverloadWhoseArgumentsConvert() throws Exception {
		assertEquals("int 5", call("Recorder", "describe", "[\"5\"]").get("result"));
		assertEquals("list [a, b]", call("Recorder", "describe", "[[\"a\",\"b\"]]").get("result"));
	}

	@Test
	public void failureAnswersErrorAndRollsBack() throws Exception {
		JSONObject answer = call("Recorder", "fail", "[]");
		assertEquals("UNKNOWN_ERROR", answer.get("retCode"));
		assertEquals("java.lang.IllegalStateException: boom", answer.get("detail"));
		assertTrue(answer.getString("stackTrace").contains("RecordingModule.fail"));
		assertEquals(Arrays.asList("start", "rollback", "end"), RecordingModule.events);
	}

	@Test
	public void unknownModuleOrMethodAnswersErrorCode() throws Exception {
		assertEquals("MODULE_NOT_FOUND", call("NoSuchService", "hello", "[\"x\"]").get("retCode"));
		assertEquals("METHOD_NOT_FOUND", call("Recorder", "hello", "[]").get("retCode"));
		assertEquals("INVALID_ARGUMENT", call("Recorder", "describe", "[{\"a\":1}]").get("retCode"));
		// what the framework itself calls: the lifecycle, the transaction and the wiring
		assertEquals("METHOD_NOT_FOUND", call("Recorder", "activate", "[]").get("retCode"));
		assertEquals("METHOD_NOT_FOUND", call("Recorder", "doRollback", "[]").get("retCode"));
		assertEquals("METHOD_NOT_FOUND", call("Recorder", "setStateModule", "[{}]").get("retCode"));
	}
}
