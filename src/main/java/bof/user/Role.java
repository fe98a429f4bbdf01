/*
 * Maps t_role as a JPA entity. Its named queries find a role by name case-insensitively and list
 * the roles assigned to a user through UserRole or to a group through GroupRole, sorted by name. A
 * further query lists only the roles a group passes down to lower groups, those with descend = 1.
 * Each query takes one positional parameter: the name, the user id or the group id.
 */
package bof.user;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import bof.util.JSONFields;

/**
 * 角色（表 t_role）。
 */
@Entity
@Table(name = "t_role")
@JSONFields(fields = { "id,name,alias,desc" })
@NamedQueries({
		// lower() on both sides makes "Admin" match "admin".
		@NamedQuery(name = "Role.getByName", query = "from Role r where lower(r.name) = lower(?)"),
		@NamedQuery(name = "Role.getRolesOfUser", query = "select r from Role r, UserRole ur where ur.roleId = r.id and ur.userId = ? order by r.name"),
		@NamedQuery(name = "Role.getRolesOfGroup", query = "select r from Role r, GroupRole gr where gr.roleId = r.id and gr.groupId = ? order by r.name"),
		@NamedQuery(name = "Role.getDescendRolesOfGroup", query = "select r from Role r, GroupRole gr where gr.roleId = r.id and gr.groupId = ? and gr.descend = 1 order by r.name") })
public class Role implements IRole, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String alias;

	// Stored in c_groupid of t_role; the group queries above filter on GroupRole's group id
	// instead.
	private String groupId;

	private String desc;

	@Id
	@Column(name = "c_roleid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_rolename")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_rolealias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_groupid")
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Column(name = "c_roledesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
