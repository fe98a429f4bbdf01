/*
 * Holds a field's two-part custom filter: operator1/value1 and operator2/value2, joined by
 * groupType. All are plain strings with getters and setters and no checks. Reading the operators,
 * values and join, and handling an absent second part, are left to the code that consumes the
 * bean.
 */
package com.galtanor.client.simplereport;

/**
 * 字段的自定义过滤条件：两个“操作符 值”由 groupType（ConditionGroupType）连接。
 */
public class CustomFilterDataBean {

	private String fieldId;

	private String operator1;

	private String value1;

	private String groupType;

	private String operator2;

	private String value2;

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getOperator1() {
		return operator1;
	}

	public void setOperator1(String operator1) {
		this.operator1 = operator1;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getOperator2() {
		return operator2;
	}

	public void setOperator2(String operator2) {
		this.operator2 = operator2;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}
}
