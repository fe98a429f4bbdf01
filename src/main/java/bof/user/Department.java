/*
 * Maps the t_group table as a JPA entity through annotations on its getters. Its named queries
 * find a department by name case-insensitively, list the children of a parent id, and list a
 * user's departments by joining GroupUser. The last two sort by name. The department code is the
 * name itself and has no column of its own.
 */
package bof.user;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import bof.util.JSONFields;

/**
 * 用户组（表 t_group），即部门；部门编码为组名。
 */
@Entity
@Table(name = "t_group")
@JSONFields(fields = { "id,name,alias,desc" })
@NamedQueries({
		// Each query takes one positional parameter. lower() on both sides makes "Sales" match
		// "sales".
		@NamedQuery(name = "Department.getByName", query = "from Department g where lower(g.name) = lower(?)"),
		@NamedQuery(name = "Department.getSubDepartments", query = "from Department g where g.parentId = ? order by g.name"),
		@NamedQuery(name = "Department.getDepartmentsOfUser", query = "select g from Department g, GroupUser gu where gu.groupId = g.id and gu.userId = ? order by g.name") })
public class Department implements IDepartment, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	// Parent group id; getSubDepartments filters on it.
	private String parentId;

	private String name;

	private String alias;

	private String desc;

	@Id
	@Column(name = "c_groupid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_pgroupid")
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@Column(name = "c_groupname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_groupalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_groupdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	// Transient, so no column is mapped for it; it returns the name field.
	@Transient
	public String getDepartmentCode() {
		return name;
	}
}
