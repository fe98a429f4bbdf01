/*
 * Base for per-type resource exporters: subclasses decide which elements they accept and write
 * them as SAX events, and the module calls accept and then export. Helpers build the common
 * attribute set from the element and its chain of ancestors, and write the element's effective
 * permission as a permissions element with one permission child per item. Both helpers query the
 * catalog tree module passed to the constructor.
 */
package bof.catalogtree;

import java.util.LinkedList;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import bof.usermanager.IUserManagerModule;
import bof.util.XmlUtility;

/**
 * 资源导出器：被它接受的资源由它写成导出文件中的 XML 元素。
 */
public abstract class Exporter {

	protected IUserManagerModule userManagerModule;

	protected ICatalogTreeModule catalogTreeModule;

	public Exporter(IUserManagerModule userManagerModule, ICatalogTreeModule catalogTreeModule) {
		this.userManagerModule = userManagerModule;
		this.catalogTreeModule = catalogTreeModule;
	}

	public abstract boolean accept(ICatalogElement element);

	public abstract void export(ICatalogElement element, TransformerHandler handler) throws SAXException;

	/**
	 * 元素在树上的属性：id、name、alias、desc、order、customImage，以及上级路径 path（名称）与 path2（标识）。
	 */
	protected AttributesImpl buildAttributes(ICatalogElement element) {
		// Ancestors are collected from the nearest upward and prepended, so the paths run from the
		// root down. For example, root R (id r) and folder F (id f) above the element give path
		// "R/F" and path2 "r/f", and a root element gets empty paths; names are used here, not
		// aliases.
		LinkedList<String> names = new LinkedList<String>();
		LinkedList<String> ids = new LinkedList<String>();
		for (ICatalogElement parent = catalogTreeModule.getParentCatalogElement(element.getId()); parent != null; parent = catalogTreeModule
				.getParentCatalogElement(parent.getId())) {
			names.addFirst(parent.getName());
			ids.addFirst(parent.getId());
		}
		AttributesImpl attrs = new AttributesImpl();
		XmlUtility.addAttribute(attrs, "id", element.getId());
		XmlUtility.addAttribute(attrs, "name", element.getName());
		XmlUtility.addAttribute(attrs, "alias", element.getAlias());
		XmlUtility.addAttribute(attrs, "desc", element.getDesc());
		XmlUtility.addAttribute(attrs, "order", Integer.toString(element.getOrder()));
		XmlUtility.addAttribute(attrs, "path", join(names));
		XmlUtility.addAttribute(attrs, "path2", join(ids));
		XmlUtility.addAttribute(attrs, "customImage", element.getCustomImage());
		return attrs;
	}

	private static String join(LinkedList<String> parts) {
		StringBuilder buff = new StringBuilder();
		for (String part : parts) {
			buff.append(buff.length() == 0 ? "" : "/").append(part);
		}
		return buff.toString();
	}

	/**
	 * 元素有效的权限，写成 &lt;permissions&gt; 元素。
	 */
	protected void exportPermission(ICatalogElement element, TransformerHandler handler) throws SAXException {
		// Writes the effective permission, so items inherited from ancestors are exported next to
		// the element's own items along with the element's own inherited flag.
		IResourcePermission permission = catalogTreeModule.getAssignedPermissions(element.getId());
		AttributesImpl attrs = new AttributesImpl();
		XmlUtility.addAttribute(attrs, "inherited", Boolean.toString(permission.isInherited()));
		addAssignee(attrs, permission.getOwner());
		handler.startElement("", "", "permissions", attrs);
		for (PermissionItem item : permission.getPermissionItems()) {
			attrs = new AttributesImpl();
			StringBuilder perm = new StringBuilder();
			// Purviews are joined by commas in the order getPurviews returns them; an item for
			// READ and WRITE gives perm="READ,WRITE".
			for (PurviewType p : item.getPurviews()) {
				perm.append(perm.length() == 0 ? "" : ",").append(p.name());
			}
			XmlUtility.addAttribute(attrs, "perm", perm.toString());
			// deny is written only when true, so a grant has no deny attribute.
			if (item.isDeny()) {
				XmlUtility.addAttribute(attrs, "deny", "true");
			}
			addAssignee(attrs, item.getAssignee());
			handler.startElement("", "", "permission", attrs);
			handler.endElement("", "", "permission");
		}
		handler.endElement("", "", "permissions");
	}

	private static void addAssignee(AttributesImpl attrs, IAssignee assignee) {
		if (assignee != null) {
			// The attribute name is the lower-cased kind, so a ROLE assignee with id R writes
			// role="R"; a null assignee writes nothing.
			XmlUtility.addAttribute(attrs, assignee.getType().name().toLowerCase(), assignee.getId());
		}
	}
}
