package bof.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void splitKeepsEveryPartSoTheLastIsTheQuery() {
		assertEquals(Arrays.asList("set a", "select 1"), StringUtil.split("set a;select 1", ";"));
		// A trailing separator gives an empty last part, where String.split would drop it.
		assertEquals(Arrays.asList("select 1", ""), StringUtil.split("select 1;", ";"));
		assertEquals(Arrays.asList("select 1"), StringUtil.split("select 1", ";"));
	}

	@Test
	public void replaceIsLiteralAndReplaceHTMLEscapes() {
		// The pattern is taken literally; as a regex "(?)" would not match this text.
		assertEquals("a.b(x)", StringUtil.replace("a.b(?)", "(?)", "(x)"));
		assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&#39;", StringUtil.replaceHTML("<a href=\"x\">&'"));
		// null gives an empty string.
		assertEquals("", StringUtil.replaceHTML(null));
	}

	@Test
	public void nullSafeComparisons() {
		assertTrue(StringUtil.equals(null, null));
		assertFalse(StringUtil.equals(null, ""));
		// equalsIgnoreNull treats null and "" as equal; equals does not.
		assertTrue(StringUtil.equalsIgnoreNull(null, ""));
		assertEquals(1, StringUtil.indexOf(Arrays.asList("a", null), null));
		assertFalse(StringUtil.isInArray("login", null));
		assertTrue(StringUtil.isInArray("login", new String[] { "logout", "login" }));
	}
}
