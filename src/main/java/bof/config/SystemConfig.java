/*
 * JPA entity for one configuration row, keyed by c_key with a short value and a long value.
 */
package bof.config;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * 一项系统配置（表 t_systemconfig）。
 */
@Entity
@Table(name = "t_systemconfig")
public class SystemConfig implements ISystemConfig {

	/**
	 * The primary key; saving a second entry with the same key hits the table's key constraint.
	 */
	private String key;

	private String value;

	/**
	 * Mapped through bof.repository.StringClobType, for values too long for c_value.
	 */
	private String longValue;

	/**
	 * JPA needs this no-argument constructor to build instances when it loads rows.
	 */
	public SystemConfig() {
	}

	public SystemConfig(String key, String value, String longValue) {
		this.key = key;
		this.value = value;
		this.longValue = longValue;
	}

	@Id
	@Column(name = "c_key")
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Column(name = "c_value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Column(name = "c_long")
	@Type(type = "bof.repository.StringClobType")
	public String getLongValue() {
		return longValue;
	}

	public void setLongValue(String longValue) {
		this.longValue = longValue;
	}
}
