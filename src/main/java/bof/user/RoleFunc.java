/*
 * Maps t_role_func as a JPA entity, linking a role id to a function id. Both columns are @Id and
 * form the key together. equals and hashCode use both fields, so instances with the same pair
 * count as equal.
 */
package bof.user;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 角色拥有的功能（表 t_role_func），两列共同作为标识。
 */
@Entity
@Table(name = "t_role_func")
public class RoleFunc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String roleId;

	private String funcId;

	@Id
	@Column(name = "c_roleid")
	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	@Id
	@Column(name = "c_funcid")
	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RoleFunc) {
			RoleFunc other = (RoleFunc) obj;
			return roleId.equals(other.roleId) && funcId.equals(other.funcId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// XOR of the two hashes, so swapped ids hash alike while equals still tells them apart.
		return roleId.hashCode() ^ funcId.hashCode();
	}
}
