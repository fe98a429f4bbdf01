package bof.net.sf.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Iterator;

import org.junit.Test;

import com.galtanor.client.parameter.ParamComboBean;

public class JSONTest {

	@Test
	public void parsesNestedValuesKeepingTheOrderOfNames() {
		JSONObject json = JSONObject.fromString("{\"z\":1,\"a\":[\"x\",{\"b\":false}],\"n\":null,\"d\":2.5}");
		Iterator<String> keys = json.keys();
		assertEquals("z", keys.next());
		assertEquals("a", keys.next());
		assertEquals(1, json.getInt("z"));
		assertEquals("x", json.getJSONArray("a").getString(0));
		assertEquals(false, json.getJSONArray("a").getJSONObject(1).getBoolean("b"));
		assertSame(JSONNull.getInstance(), json.get("n"));
		assertNull(json.get("missing"));
		assertEquals("{\"z\":1,\"a\":[\"x\",{\"b\":false}],\"n\":null,\"d\":2.5}", json.toString());
	}

	@Test
	public void escapesStringsWhenPrinting() {
		JSONObject json = new JSONObject();
		json.put("s", "say \"hi\"\n\\ </b>");
		String text = json.toString();
		assertEquals("say \"hi\"\n\\ </b>", new JSONObject(text).getString("s"));
		assertTrue(text.indexOf('\n') < 0);
	}

	@Test
	public void refusesBrokenTextAndMissingNames() {
		for (String text : new String[] { "{\"a\":1", "{\"a\" 1}", "[1,2", "{} x", "", "{", "[" }) {
			try {
				JSONObject.fromString(text);
				fail(text);
			} catch (JSONException e) {
				// expected
			}
		}
		try {
			JSONArray.fromString("{}");
			fail();
		} catch (JSONException e) {
			// expected
		}
		try {
			new JSONObject("{\"a\":1}").getString("b");
			fail();
		} catch (JSONException e) {
			// expected
		}
	}

	@Test
	public void toBeanCallsTheSettersOfTheNames() {
		JSONObject json = new JSONObject("{\"default_value\":\"v\",\"width\":120,\"unknown\":1}");
		ParamComboBean bean = (ParamComboBean) JSONObject.toBean(json, ParamComboBean.class);
		assertEquals("v", bean.getDefault_value());
		assertEquals("120", bean.getWidth());
	}
}
