/*
 * Record of one resource read from an import file, built by the module from an element's
 * attributes and tag name; only the DOM element itself is set afterwards through setElement, and
 * importers can read nested content from it. Attributes missing from the file arrive as empty
 * strings, not null.
 */
package bof.catalogtree;

import org.w3c.dom.Element;

/**
 * 导入文件中的一个资源：导出时的标识、类型、上级路径（path 为名称、path2 为标识，以 / 分隔）与其 XML 元素。
 */
public class ImportResourceItem {

	private final String id;

	private final String type;

	private final String path;

	private final String path2;

	private final String name;

	private final String alias;

	private final String customImage;

	private Element element;

	public ImportResourceItem(String id, String type, String path, String path2, String name, String alias,
			String customImage) {
		this.id = id;
		this.type = type;
		this.path = path;
		this.path2 = path2;
		this.name = name;
		this.alias = alias;
		this.customImage = customImage;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getPath2() {
		return path2;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getCustomImage() {
		return customImage;
	}

	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}
}
