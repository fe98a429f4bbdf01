/*
 * Composite identifier for UserConfig pairing a user id with a SysParams key, mapped to columns
 * c_userid and c_key.
 */
package com.galtanor.repository;

import com.galtanor.util.SysParams;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

@Embeddable
public class UserConfigKey implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private SysParams key;
	/**
	 * The no-argument constructor lets the persistence layer build the key and fill it through
	 * setters.
	 */
	public UserConfigKey(){}
	public UserConfigKey(String userId,SysParams key)
	{
		this.userId=userId;
		this.key=key;
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof UserConfigKey)
		{
	UserConfigKey another=(UserConfigKey)obj;
		return this.getUserId().equals(another.getUserId())&&this.getKey()==another.getKey();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (this.getUserId().hashCode() ^ this.getKey().hashCode());
	}
	
	@Override
	public String toString() {
		// Yields the user id, a dot, then the key's string form, or "null" for an unset part.
		return getUserId() + "." + getKey();
	}
	
	@Column(name = "c_userid")
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * The key column is mapped by Hibernate's EnumType over SysParams with the type parameter
	 * given.
	 */
	@Column(name = "c_key")
	@Type(type = "org.hibernate.type.EnumType", 
		parameters = { @Parameter( name="enumClass", value="com.galtanor.util.SysParams"),
		@Parameter( name="type", value="12")
	} )	
	public SysParams getKey() {
		return key;
	}

	public void setKey(SysParams key) {
		this.key = key;
	}
}
