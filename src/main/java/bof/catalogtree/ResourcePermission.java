/*
 * Reads and writes a node's permission XML. parse turns the text into an owner, an inherited flag
 * and a list of PermissionItem; toXml writes the same structure back. Parsing never fails on an
 * empty value, but an unknown perm name throws. The two methods share readAssignee and
 * writeAssignee, which map an assignee to one attribute named after its lowercased AssigneeType.
 */
package bof.catalogtree;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import bof.util.StringUtil;
import bof.util.XmlUtility;

/**
 * 资源树节点的权限，保存在 t_restree.c_perm：
 * &lt;Permissions inherited="true|false" user|role|group="所有者"&gt;
 * &lt;Permission perm="READ,REF,WRITE" [deny="true"] [descend="FOLDER_FILE"] [user|role|group="对象"]/&gt;...&lt;/Permissions&gt;。
 * inherited 为 true（或 YES）时上级节点的权限项对本节点也有效；权限项没有对象时对所有用户。
 */
public class ResourcePermission implements IResourcePermission {

	private final IAssignee owner;

	private final boolean inherited;

	private final List<PermissionItem> items;

	public ResourcePermission(IAssignee owner, boolean inherited, List<PermissionItem> items) {
		this.owner = owner;
		this.inherited = inherited;
		this.items = items;
	}

	public IAssignee getOwner() {
		return owner;
	}

	public boolean isInherited() {
		return inherited;
	}

	public List<PermissionItem> getPermissionItems() {
		return items;
	}

	/**
	 * 解析 c_perm；没有内容时为继承上级、没有所有者与权限项。
	 */
	public static ResourcePermission parse(String xml) {
		List<PermissionItem> items = new ArrayList<PermissionItem>();
		// Null or empty text yields inherited = true, no owner and a mutable empty item list.
		if (StringUtil.isNullOrEmpty(xml)) {
			return new ResourcePermission(null, true, items);
		}
		Element root = XmlUtility.parse(xml).getDocumentElement();
		// A missing attribute comes back as an empty string from DOM getAttribute, which counts as
		// not inherited.
		String inherited = root.getAttribute("inherited");
		// Only direct children named Permission are read; other elements and text nodes are
		// skipped.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("Permission")) {
				Element element = (Element) node;
				List<PurviewType> purviews = new ArrayList<PurviewType>();
				// Blank pieces such as the one in "READ,,WRITE" are skipped. A name that is not a
				// PurviewType constant makes valueOf throw IllegalArgumentException.
				for (String perm : element.getAttribute("perm").split(",")) {
					if (perm.trim().length() > 0) {
						purviews.add(PurviewType.valueOf(perm.trim()));
					}
				}
				// deny must be exactly lowercase "true", while inherited below is matched without
				// regard to case.
				items.add(new PermissionItem(readAssignee(element), purviews,
						"true".equals(element.getAttribute("deny")), element.getAttribute("descend")));
			}
		}
		// The owner is read from the root's own user, role or group attribute.
		return new ResourcePermission(readAssignee(root),
				"true".equalsIgnoreCase(inherited) || "YES".equalsIgnoreCase(inherited), items);
	}

	private static IAssignee readAssignee(Element element) {
		// The first AssigneeType in declaration order that has a non-empty attribute wins; any
		// further assignee attributes are ignored.
		for (AssigneeType type : AssigneeType.values()) {
			String id = element.getAttribute(type.name().toLowerCase());
			if (id.length() > 0) {
				return new Assignee(type, id);
			}
		}
		return null;
	}

	private static void writeAssignee(Element element, IAssignee assignee) {
		if (assignee != null) {
			element.setAttribute(assignee.getType().name().toLowerCase(), assignee.getId());
		}
	}

	/**
	 * 保存为 c_perm 的文本。
	 */
	public String toXml() {
		Document doc = XmlUtility.newDocument();
		Element root = doc.createElement("Permissions");
		doc.appendChild(root);
		// inherited is always written as "true" or "false", so a parsed "YES" is saved back as
		// "true".
		root.setAttribute("inherited", Boolean.toString(inherited));
		writeAssignee(root, owner);
		for (PermissionItem item : items) {
			Element element = doc.createElement("Permission");
			StringBuilder perm = new StringBuilder();
			for (PurviewType p : item.getPurviews()) {
				// Example: purviews [READ, WRITE] produce perm="READ,WRITE", with no comma before
				// the first name.
				perm.append(perm.length() == 0 ? "" : ",").append(p.name());
			}
			element.setAttribute("perm", perm.toString());
			if (item.isDeny()) {
				element.setAttribute("deny", "true");
			}
			// The deny and descend attributes are left out when they are false or empty, which
			// parse reads back as the same values.
			if (!StringUtil.isNullOrEmpty(item.getDescend())) {
				element.setAttribute("descend", item.getDescend());
			}
			writeAssignee(element, item.getAssignee());
			root.appendChild(element);
		}
		return XmlUtility.save(doc);
	}
}
