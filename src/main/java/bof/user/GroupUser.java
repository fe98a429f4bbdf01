/*
 * Maps t_group_user as a JPA entity. Group id and user id are both @Id, so a row is identified by
 * the pair. equals and hashCode compare the same two fields, letting instances with the same pair
 * match. Department.getDepartmentsOfUser joins through this entity.
 */
package bof.user;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户组中的用户（表 t_group_user），两列共同作为标识。
 */
@Entity
@Table(name = "t_group_user")
public class GroupUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupId;

	private String userId;

	/**
	 * No-argument constructor for the persistence layer to instantiate.
	 */
	public GroupUser() {
	}

	public GroupUser(String groupId, String userId) {
		this.groupId = groupId;
		this.userId = userId;
	}

	@Id
	@Column(name = "c_groupid")
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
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
		if (obj instanceof GroupUser) {
			GroupUser other = (GroupUser) obj;
			// Both ids must be equal, matching the composite key.
			return groupId.equals(other.groupId) && userId.equals(other.userId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// XOR of the two hashes, so swapped ids hash alike while equals still tells them apart.
		return groupId.hashCode() ^ userId.hashCode();
	}
}
