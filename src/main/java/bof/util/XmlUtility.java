/*
 * Wraps JAXP to build, parse and serialize DOM documents, to create SAX handlers for streamed
 * output, and to fill JavaBeans from configuration elements by reflection. Each parser or
 * transformer failure is rethrown as BOFException with XML_ERROR. loadObject applies an element's
 * attributes and then its child elements, matching each name to a one-argument public setter
 * through findSetter. List setters are filled by loadList, which recurses into loadObject for item
 * types other than String. Factories are created anew on each call.
 */
package bof.util;

import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;

import bof.BOFException;

/**
 * XML 辅助方法：解析、保存、SAX 输出以及把配置元素装入对象。
 */
public class XmlUtility {

	private XmlUtility() {
	}

	public static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new BOFException(CommonErrorCode.XML_ERROR, e);
		}
	}

	public static Document parse(String xml) {
		try {
			// The string is read as characters through a StringReader, so any encoding named in
			// its XML declaration does not affect decoding.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new BOFException(CommonErrorCode.XML_ERROR, e);
		}
	}

	/**
	 * 把文档或元素保存为不带 XML 声明、不缩进的文本。
	 */
	public static String save(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new BOFException(CommonErrorCode.XML_ERROR, e);
		}
	}

	/**
	 * 以指定编码向输出流写 XML 的 SAX 处理器。
	 */
	public static TransformerHandler newTransformerHandler(OutputStream out, String encoding) {
		try {
			// The default JAXP factory also implements SAXTransformerFactory, which this cast
			// relies on. The handler is an identity transform, so the caller's startDocument,
			// element and endDocument events are written to the stream as they come.
			TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance())
					.newTransformerHandler();
			handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, encoding);
			handler.setResult(new StreamResult(out));
			return handler;
		} catch (Exception e) {
			throw new BOFException(CommonErrorCode.XML_ERROR, e);
		}
	}

	/**
	 * 加一个 CDATA 属性，已有同名属性时改写其值；值为 null 时不加。
	 */
	public static void addAttribute(AttributesImpl attrs, String name, String value) {
		if (value == null) {
			return;
		}
		// Looks up by qualified name, the only name this method sets, so a second call with the
		// same name replaces the value instead of adding a duplicate attribute.
		int index = attrs.getIndex(name);
		if (index >= 0) {
			attrs.setValue(index, value);
		} else {
			attrs.addAttribute("", "", name, "CDATA", value);
		}
	}

	/**
	 * 加一个属性，值为枚举常量名；值为 null 时不加。
	 */
	public static void addAttribute(AttributesImpl attrs, String name, Enum<?> value) {
		if (value != null) {
			// Writes the constant name, e.g. ValueType.STRING as "STRING", not its SQL type.
			addAttribute(attrs, name, value.name());
		}
	}

	public static Element getChildElementByTagName(Element parent, String tagName) {
		if (parent == null) {
			return null;
		}
		// Only direct children are searched, and the first element with that tag wins; text and
		// comment nodes are skipped.
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && tagName.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}

	public static String getTextContent(Node node) {
		return node == null ? null : node.getTextContent();
	}

	public static void setTextContent(Element element, String text) {
		element.setTextContent(text);
	}

	/**
	 * 把元素装入对象：每个属性和只含文本的子元素调用同名的 String 设置方法，
	 * 参数为 List 的设置方法取子元素的各个子元素（List&lt;String&gt; 取其文本，其它类型新建对象后递归装入）。
	 */
	public static void loadObject(Element element, Object bean) {
		if (element == null) {
			return;
		}
		NamedNodeMap attrs = element.getAttributes();
		// Attributes are applied first, and only through setters that take a String; other
		// attributes are left alone.
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			invokeSetter(bean, attr.getName(), attr.getValue());
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			// Child elements without a matching setter are skipped, as are setters whose parameter
			// is neither a List nor a String.
			Method setter = findSetter(bean.getClass(), child.getNodeName());
			if (setter == null) {
				continue;
			}
			Class<?> type = setter.getParameterTypes()[0];
			try {
				if (List.class.isAssignableFrom(type)) {
					// The generic parameter type is passed so that loadList can read the item
					// class, e.g. a setItems(List<Item>) setter receives new Item objects.
					setter.invoke(bean, loadList((Element) child, setter.getGenericParameterTypes()[0]));
				} else if (type == String.class) {
					// Text is trimmed, so <name> Sales </name> calls setName("Sales").
					setter.invoke(bean, child.getTextContent().trim());
				}
			} catch (Exception e) {
				throw new BOFException(CommonErrorCode.XML_ERROR, e).setDetail(child.getNodeName());
			}
		}
	}

	private static List<Object> loadList(Element element, Type listType) throws Exception {
		Class<?> itemType = String.class;
		if (listType instanceof ParameterizedType) {
			// The type argument must be a plain class. A wildcard or nested generic fails this
			// cast, and loadObject reports it as XML_ERROR.
			itemType = (Class<?>) ((ParameterizedType) listType).getActualTypeArguments()[0];
		}
		List<Object> list = new ArrayList<Object>();
		for (Node item = element.getFirstChild(); item != null; item = item.getNextSibling()) {
			if (item.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (itemType == String.class) {
				list.add(item.getTextContent().trim());
			} else {
				// Item classes need an accessible no-argument constructor. Each item element is
				// loaded into its own new object, recursively.
				Object obj = itemType.getDeclaredConstructor().newInstance();
				loadObject((Element) item, obj);
				list.add(obj);
			}
		}
		return list;
	}

	private static void invokeSetter(Object bean, String name, String value) {
		Method setter = findSetter(bean.getClass(), name);
		if (setter != null && setter.getParameterTypes()[0] == String.class) {
			try {
				setter.invoke(bean, value);
			} catch (Exception e) {
				throw new BOFException(CommonErrorCode.XML_ERROR, e).setDetail(name);
			}
		}
	}

	private static Method findSetter(Class<?> clazz, String name) {
		// Capitalizes the first character, e.g. "title" becomes setTitle. Names with hyphens or
		// other characters not allowed in Java identifiers never match.
		String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		// Searches public methods, inherited ones included, and returns the first with that name
		// and a single parameter, whatever that parameter's type.
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
				return method;
			}
		}
		return null;
	}
}
