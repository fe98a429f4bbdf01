/*
 * Maps t_user as a JPA entity and exposes it as both IUser and IUserInfo. Its two named queries
 * match the user name case-insensitively: one is an exact lookup, and the other is a LIKE search
 * sorted by name.
 */
package bof.user;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import bof.usermanager.IUserInfo;
import bof.util.JSONFields;

/**
 * 用户（表 t_user），密码以 "0" 加 MD5 的形式保存。
 */
@Entity
@Table(name = "t_user")
@JSONFields(fields = { "id,name,alias,desc" })
@NamedQueries({
		// For the LIKE search, the caller puts any wildcards in the parameter, so "ad%" matches
		// "Admin".
		@NamedQuery(name = "User.getByName", query = "from User u where lower(u.name) = lower(?)"),
		@NamedQuery(name = "User.searchLikeName", query = "from User u where lower(u.name) like lower(?) order by u.name") })
public class User implements IUser, IUserInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String alias;

	private String password;

	private String desc;

	@Id
	@Column(name = "c_userid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_username")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_useralias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	// Stored and returned exactly as set; this class applies no encoding.
	@Column(name = "c_userpwd")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Column(name = "c_userdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
