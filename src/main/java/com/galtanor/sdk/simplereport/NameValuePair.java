/*
 * Immutable pair of a display name and a submitted value; Report builds one for each candidate
 * value of a parameter.
 */
package com.galtanor.sdk.simplereport;

/**
 * 参数的一个候选值：显示名与值.
 */
public class NameValuePair {

	private final String name;

	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * 显示名.
	 */
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
