package bof.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import bof.net.sf.json.JSONArray;
import bof.util.JSONFields;

public class JSONConverterTest {

	public interface IThing {
		String getName();
	}

	public static class Thing implements IThing {
		private String name;
		private int count;
		private TimeUnit unit;
		private Date when;
		private String[] tags;
		private Map<String, Long> sizes;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public void setCount(int count) { this.count = count; }
		public void setUnit(TimeUnit unit) { this.unit = unit; }
		public void setWhen(Date when) { this.when = when; }
		public void setTags(String[] tags) { this.tags = tags; }
		public void setSizes(Map<String, Long> sizes) { this.sizes = sizes; }
	}

	@JSONFields(fields = "name,enabled")
	public static class Base {
		public String getName() { return "n"; }
		public boolean isEnabled() { return true; }
		public String getSecret() { return "s"; }
	}

	public static class Derived extends Base {
		public TimeUnit getUnit() { return TimeUnit.SECONDS; }
	}

	public static class Plain {
		public Date getWhen() throws Exception { return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 07:08"); }
		public TimeUnit getUnit() { return TimeUnit.SECONDS; }
		public Boolean isOn() { return Boolean.FALSE; }
		public List<Base> getItems() { return java.util.Collections.singletonList(new Derived()); }
		public int[] getNumbers() { return new int[] { 1, 2 }; }
	}

	public void sample(List<IThing> things) {
	}

	@Test
	public void convertsArgumentsToParameterTypes() throws Exception {
		Type type = getClass().getMethod("sample", List.class).getGenericParameterTypes()[0];
		JSONArray json = JSONArray.fromString("[{\"name\":\"a\",\"count\":\"7\",\"unit\":\"DAYS\","
				+ "\"when\":\"2024-03-05 07:08:09\",\"tags\":[\"x\",\"y\"],\"sizes\":{\"k\":3},\"unknown\":1}]");
		List<?> things = (List<?>) JSONConverter.fromJSON(json, type);
		Thing thing = (Thing) things.get(0);
		assertEquals("a", thing.name);
		assertEquals(7, thing.count);
		assertEquals(TimeUnit.DAYS, thing.unit);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 07:08:09"), thing.when);
		assertArrayEquals(new String[] { "x", "y" }, thing.tags);
		assertEquals(Long.valueOf(3), thing.sizes.get("k"));
	}

	@Test
	public void refusesValuesThatDoNotConvert() {
		for (Object[] bad : new Object[][] { { "abc", int.class }, { JSONArray.fromString("[null]").get(0), long.class },
				{ "NOPE", TimeUnit.class }, { "2024/01/01", Date.class }, { "x", List.class } }) {
			try {
				JSONConverter.fromJSON(bad[0], (Class<?>) bad[1]);
				fail(bad[0] + " converted to " + bad[1]);
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
	}

	@Test
	public void writesBeansByGettersAndJSONFields() throws Exception {
		assertEquals("{\"items\":[{\"name\":\"n\",\"enabled\":true}],\"numbers\":[1,2],\"on\":false,"
				+ "\"unit\":\"SECONDS\",\"when\":\"2024-03-05 07:08:00\"}", JSONConverter.toJSON(new Plain()).toString());
	}
}
