/*
 * Holds the scope a row permission applies to: departments (groups, each with a flag that includes
 * sub-departments), roles and users, each entry with an id and a name. It is built from an XML
 * string whose applyrange root holds groups, roles and users sections, and saveToXml and
 * toXmlString write the same shape back, so the parser and the writer must change together. While
 * parsing, a stored name is replaced by the current alias from the user-manager module whenever
 * the referenced item still exists and its alias differs.
 */
package com.galtanor.client.permission;

import bof.oltp.GaltaNorModule;
import bof.user.IDepartment;
import bof.user.IRole;
import bof.user.IUser;
import bof.usermanager.IUserManagerModule;
import bof.util.StringUtil;
import bof.util.XmlUtility;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * <b> 行权限应用范围</b>
 * </p>
 * 
 */
public class RowPermissionApplyRange {

	private static final String EL_APPLYRANGE = "applyrange";

	private static final String EL_GROUPS = "groups";

	private static final String EL_GROUP = "group";

	private static final String ATTR_ID = "id";

	private static final String ATTR_NAME = "name";

	private static final String ATTR_DESCEND = "descend";

	private static final String EL_USERS = "users";

	private static final String EL_USER = "user";

	private static final String EL_ROLES = "roles";

	private static final String EL_ROLE = "role";

	/**
	 * The lists start empty, so a range built without XML serializes to empty sections and
	 * checkEmpty reports true.
	 */
	private List<UserElement> users = new ArrayList<UserElement>();

	private List<GroupElement> groups = new ArrayList<GroupElement>();

	private List<RoleElement> roles = new ArrayList<RoleElement>();
	
	/**
	 * Fetched from the module singleton when the object is created; it is used only while parsing,
	 * to refresh names.
	 */
	private IUserManagerModule userManagerModule = GaltaNorModule.getInstance().getUserManagerModule();

	/**
	 * 默认构造方法
	 */
	public RowPermissionApplyRange() {
	}

	/**
	 * 带XML参数的构造方法
	 * 
	 * @param xml
	 */
	public RowPermissionApplyRange(String xml) {
		// Null or empty XML leaves all three lists empty.
		if (StringUtil.isNullOrEmpty(xml))
			return;
		Document doc = XmlUtility.parse(xml);
		// The first child of the document is taken as the root, and each of the groups, roles and
		// users sections is read from the first element of that name under it.
		Element root = (Element) doc.getFirstChild();
		Element groupel = (Element) root.getElementsByTagName(EL_GROUPS).item(0);
		NodeList nodeList = groupel.getElementsByTagName(EL_GROUP);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element el = (Element) nodeList.item(i);
			String id = el.getAttribute(ATTR_ID);
			String name = el.getAttribute(ATTR_NAME);
			
			IDepartment group = userManagerModule.getDepartmentById(id);
			// The stored name is kept when the department no longer resolves; otherwise the
			// current alias wins, so a stored "Sales" whose alias is now "Sales East" becomes
			// "Sales East".
			if(group != null && !name.equals(group.getAlias())){
				name=group.getAlias();
			}	
			
			String groupDescend = el.getAttribute(ATTR_DESCEND);
			// A missing descend attribute or any value other than "true" parses to false, so
			// sub-departments are excluded unless stated.
			boolean descend = Boolean.parseBoolean(groupDescend);
			GroupElement gel = new GroupElement(id, name, descend);
			groups.add(gel);
		}
		Element roleel = (Element) root.getElementsByTagName(EL_ROLES).item(0);
		nodeList = roleel.getElementsByTagName(EL_ROLE);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element el = (Element) nodeList.item(i);
			String id = el.getAttribute(ATTR_ID);
			String name = el.getAttribute(ATTR_NAME);
			
			IRole role = userManagerModule.getRoleById(id);
			if(role != null && !name.equals(role.getAlias())){
				name = role.getAlias();
			}
			
			RoleElement rel = new RoleElement(id, name);
			roles.add(rel);
		}
		Element userel = (Element) root.getElementsByTagName(EL_USERS).item(0);
		nodeList = userel.getElementsByTagName(EL_USER);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element el = (Element) nodeList.item(i);
			String id = el.getAttribute(ATTR_ID);
			String name = el.getAttribute(ATTR_NAME);
			
			IUser user = userManagerModule.getUserById(id);
			if(user != null && !name.equals(user.getAlias())){
				name = user.getAlias();
			}
			
			UserElement rel = new UserElement(id, name);
			users.add(rel);
		}
	}

	/**
	 * 获取用户元素
	 * 
	 * @return
	 */
	public List<UserElement> getUsers() {
		return users;
	}

	/**
	 * 设置用户元素
	 * 
	 * @param users
	 *            用户元素集合
	 */
	public void setUsers(List<UserElement> users) {
		this.users = users;
	}

	/**
	 * 获取用户组元素
	 * 
	 * @return
	 */
	public List<GroupElement> getGroups() {
		return groups;
	}

	/**
	 * 设置用户组元素
	 * 
	 * @param groups
	 *            用户组元素集合
	 */
	public void setGroups(List<GroupElement> groups) {
		this.groups = groups;
	}

	/**
	 * 获取角色元素
	 * 
	 * @return
	 */
	public List<RoleElement> getRoles() {
		return roles;
	}

	/**
	 * 设置角色元素
	 * 
	 * @param roles
	 *            角色元素集合
	 */
	public void setRoles(List<RoleElement> roles) {
		this.roles = roles;
	}

	// 行权限应用范围XML模型
	public Document saveToXml() {
		Document doc = null;
        doc = XmlUtility.newDocument();
        // Writes the sections in the order groups, roles, users, each present even when empty,
        // which matches what the XML constructor reads.
        Element applyRangeEl = doc.createElement(EL_APPLYRANGE);
		doc.appendChild(applyRangeEl);
		Element groupsEl = doc.createElement(EL_GROUPS);
		applyRangeEl.appendChild(groupsEl);
		for (GroupElement group : groups) {
			Element gel = doc.createElement(EL_GROUP);
			gel.setAttribute(ATTR_ID, group.getId());
			gel.setAttribute(ATTR_NAME, group.getName());
			// Written as "true" or "false" so that Boolean.parseBoolean restores it on the next
			// parse.
			gel.setAttribute(ATTR_DESCEND, String.valueOf(group.isDescend()));
			groupsEl.appendChild(gel);			
		}
		Element rolesEl = doc.createElement(EL_ROLES);
		applyRangeEl.appendChild(rolesEl);
		for (RoleElement role : roles) {
			Element rel = doc.createElement(EL_ROLE);
			rel.setAttribute(ATTR_ID, role.getId());
			rel.setAttribute(ATTR_NAME, role.getName());		
			rolesEl.appendChild(rel);			
		}
		Element usersEl = doc.createElement(EL_USERS);
		applyRangeEl.appendChild(usersEl);
		for (UserElement user : users) {
			Element uel = doc.createElement(EL_USER);
			uel.setAttribute(ATTR_ID, user.getId());
			uel.setAttribute(ATTR_NAME, user.getName());
			usersEl.appendChild(uel);		
		}
		
		return doc;
	}

	/**
	 * 行权限分配范围是否为空
	 * @return boolean
	 */
	public boolean checkEmpty() {
        // True only when all three lists are empty.
        if (users.isEmpty() && groups.isEmpty() && roles.isEmpty())
			return true;
		return false;
	}

	/**
	 * 模型参数以字符串方式返回
	 * 
	 * @return
	 */
	public String toXmlString() {
		return XmlUtility.save(this.saveToXml());
	}
	
}
