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

	/**
	 * Exists only for its generic parameter type List<IThing>; the elements must come back as
	 * Thing though the declared type is an interface.
	 */
	public void sample(List<IThing> things) {
	}

	@Test
	public void convertsArgumentsToParameterTypes() throws Exception {
		Type type = getClass().getMethod("sample", List.class).getGenericParameterTypes()[0];
		// "7" as text must become the int 7, the date uses yyyy-MM-dd HH:mm:ss, and the key
		// "unknown" must be ignored.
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
		// Each pair must throw IllegalArgumentException: text to int, JSON null to primitive long,
		// unknown enum name, date in another format, text to List.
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
}
