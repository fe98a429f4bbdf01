/*
 * Describes a join between two tables through one field on each side, with a link type and an
 * optional condition expression.
 */
package com.galtanor.repository;

import com.galtanor.util.TableLinkType;

/**
 * 两个表之间按字段的关联。
 */
public interface ITableLink {

	String getId();

	ITable getSrcTable();

	ITable getDestTable();

	IField getSrcField();

	IField getDestField();

	TableLinkType getLinkType();

	/**
	 * 关联条件表达式，为空时按两个字段相等关联
	 */
	String getExpression();
}
