/*
 * Holds one output parameter as a name plus two separate strings, value and displayValue. It has
 * getters and setters and no validation.
 */
package com.galtanor.client.simplereport;

/**
 * 执行报表时给出的一个输出参数值（name 为输出参数名）。
 */
public class SimpleParamInfo {

	private String name;

	private String value;

	private String displayValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}
}
