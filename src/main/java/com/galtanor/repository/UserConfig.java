/*
 * Persists one per-user setting row, identified jointly by user id and a SysParams key, with a
 * short value and a long value stored through a CLOB string type; the getByUser query returns all
 * rows for one user.
 */
package com.galtanor.repository;

import com.galtanor.util.SysParams;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "t_userconfig")
@IdClass(UserConfigKey.class)
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQuery(name = "UserConfig.getByUser", query = "from UserConfig c where c.userId = ?")
public class UserConfig implements Serializable {
	
	private static final long serialVersionUID = 6049603061774258865L;
	private String userId;
	private SysParams key;
	private String value;
	private String longValue;

	@Id
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Id
	public SysParams getKey() {
		return key;
	}

	public void setKey(SysParams key) {
		this.key = key;
	}
	
	@Column(name="c_value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	@Column(name="c_long")
	@Type(type = "bof.repository.StringClobType")
	public String getLongValue() {
		return longValue;
	}

	public void setLongValue(String longValue) {
		this.longValue = longValue;
	}

	@Override
	public boolean equals(Object obj) {
		// Entities are equal when user ids match by equals and keys are the same enum constant;
		// both parts must be non-null, as they must be for hashCode.
		if (obj instanceof UserConfig) {
			return ((UserConfig)obj).getUserId().equals(this.getUserId()) 
			&& ((UserConfig)obj).getKey()== this.getKey();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// XOR of the two hashes, the same formula as UserConfigKey, so an entity and its key hash
		// alike.
		return this.getUserId().hashCode() ^ this.getKey().hashCode();
	}
}
