/*
 * Maps one row of the user-to-role link table, whose role id and user id columns together form the
 * identifier. The entity instance itself serves as its key, so RoleDAO.addToUser can pass a
 * freshly built link to session get to see whether that pair is already stored. That is why equals
 * and hashCode compare both ids.
 */
package bof.user;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户的角色（表 t_user_role），两列共同作为标识。
 */
@Entity
@Table(name = "t_user_role")
public class UserRole implements Serializable {

	private static final long serialVersionUID = 1L;

	private String roleId;

	private String userId;

	public UserRole() {
	}

	public UserRole(String roleId, String userId) {
		this.roleId = roleId;
		this.userId = userId;
	}

	@Id
	@Column(name = "c_roleid")
	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	@Id
	@Column(name = "c_userid")
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UserRole) {
			UserRole other = (UserRole) obj;
			return roleId.equals(other.roleId) && userId.equals(other.userId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return roleId.hashCode() ^ userId.hashCode();
	}
}
