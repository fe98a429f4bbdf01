/*
 * Maps t_group_role as a JPA entity, linking a role to a group under a separate id. Role's group
 * queries join on roleId and groupId. getDescendRolesOfGroup also requires descend = 1, so any
 * other value limits the role to that group.
 */
package bof.user;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户组的角色（表 t_group_role）；descend 为 1 时下级组也拥有该角色。
 */
@Entity
@Table(name = "t_group_role")
public class GroupRole implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String roleId;

	private String groupId;

	/**
	 * Only 1 is matched by the descend query; a new object starts at 0.
	 */
	private int descend;

	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_roleid")
	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	@Column(name = "c_groupid")
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Column(name = "c_isdescend")
	public int getDescend() {
		return descend;
	}

	public void setDescend(int descend) {
		this.descend = descend;
	}
}
