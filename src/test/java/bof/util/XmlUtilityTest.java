package bof.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtilityTest {

	/**
	 * Public and static with setters, since loadObject sets properties by the names of attributes
	 * and child elements.
	 */
	public static class Settings {
		private String mode;
		private List<String> chain;
		public void setMode(String mode) { this.mode = mode; }
		public void setChain(List<String> chain) { this.chain = chain; }
	}

	@Test
	public void saveWritesNoWhitespaceSoChildrenStayElements() {
		Document doc = XmlUtility.parse("<page><row><col a=\"1\"/></row></page>");
		String text = XmlUtility.save(doc);
		// No declaration or indentation is written; whitespace text nodes would break the
		// getFirstChild chain below.
		assertEquals("<page><row><col a=\"1\"/></row></page>", text);
		Element col = (Element) XmlUtility.parse(text).getFirstChild().getFirstChild().getFirstChild();
		assertEquals("1", col.getAttribute("a"));
	}

	@Test
	public void childLookupSkipsTextAndGrandchildren() {
		// The c inside b is a grandchild and is skipped; the direct child c with text x is found.
		Element root = XmlUtility.parse("<a> <b><c/></b> <c>x</c></a>").getDocumentElement();
		assertEquals("x", XmlUtility.getTextContent(XmlUtility.getChildElementByTagName(root, "c")));
		assertNull(XmlUtility.getChildElementByTagName(root, "d"));
	}

	@Test
	public void loadObjectSetsAttributesAndLists() {
		Element element = XmlUtility.parse("<galtanor mode=\"on\"><chain><v> a.B </v><v>c.D</v></chain></galtanor>")
				.getDocumentElement();
		Settings settings = new Settings();
		XmlUtility.loadObject(element, settings);
		assertEquals("on", settings.mode);
		// List values are trimmed: " a.B " becomes "a.B".
		assertEquals("[a.B, c.D]", settings.chain.toString());
	}
}
