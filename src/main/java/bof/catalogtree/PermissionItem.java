/*
 * A single grant or deny entry of a resource permission. appliesTo decides whether the entry
 * targets a user, given the user's id, role ids and group ids. concerns decides whether the entry
 * affects a requested PurviewType, using the READ < REF < WRITE ordering from PurviewType.implies.
 * Instances come from ResourcePermission.parse or from the no-argument constructor plus setters.
 */
package bof.catalogtree;

import java.util.List;
import java.util.Set;

/**
 * 一个权限项：授予（或拒绝）某个对象一些权限；对象为 null 时对所有用户。远程调用按设置方法从 JSON 建立它。
 */
public class PermissionItem {

	private IAssignee assignee;

	private List<PurviewType> purviews;

	private boolean deny;

	/**
	 * Free-form text read from and written to the "descend" XML attribute; nothing in this class
	 * interprets it.
	 */
	private String descend;

	public PermissionItem() {
	}

	public PermissionItem(IAssignee assignee, List<PurviewType> purviews, boolean deny, String descend) {
		this.assignee = assignee;
		this.purviews = purviews;
		this.deny = deny;
		this.descend = descend;
	}

	public IAssignee getAssignee() {
		return assignee;
	}

	public void setAssignee(IAssignee assignee) {
		this.assignee = assignee;
	}

	public List<PurviewType> getPurviews() {
		return purviews;
	}

	public void setPurviews(List<PurviewType> purviews) {
		this.purviews = purviews;
	}

	public boolean isDeny() {
		return deny;
	}

	public void setDeny(boolean deny) {
		this.deny = deny;
	}

	public String getDescend() {
		return descend;
	}

	public void setDescend(String descend) {
		this.descend = descend;
	}

	/**
	 * 本项是否针对该用户（按用户标识、其角色与用户组）。
	 */
	boolean appliesTo(String userId, Set<String> roleIds, Set<String> groupIds) {
		// A null assignee matches every user, including one whose role and group sets are empty.
		return assignee == null || matches(assignee, userId, roleIds, groupIds);
	}

	/**
	 * 对象是该用户本人、其角色之一或其用户组之一。
	 */
	static boolean matches(IAssignee assignee, String userId, Set<String> roleIds, Set<String> groupIds) {
		// Every assignee type other than USER and ROLE is checked against the group ids.
		switch (assignee.getType()) {
		case USER:
			return assignee.getId().equals(userId);
		case ROLE:
			return roleIds.contains(assignee.getId());
		default:
			return groupIds.contains(assignee.getId());
		}
	}

	/**
	 * 本项涉及权限 p：授予时有包含 p 的权限，拒绝时有被 p 包含的权限（拒绝浏览也就拒绝了修改）。
	 */
	boolean concerns(PurviewType p) {
		// An empty purview list concerns nothing and returns false.
		for (PurviewType q : purviews) {
			// Example: a deny item holding READ concerns WRITE, because WRITE.implies(READ) is
			// true. A grant item holding WRITE concerns READ, because WRITE.implies(READ) is true.
			if (deny ? p.implies(q) : q.implies(p)) {
				return true;
			}
		}
		return false;
	}
}
