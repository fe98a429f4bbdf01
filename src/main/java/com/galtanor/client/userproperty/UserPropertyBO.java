/*
 * Wraps one user property entity so callers can read and change its fields, persist it together
 * with its catalog entry, and evaluate it. Every accessor reads or writes the wrapped entity
 * directly, so changes made through the wrapper are changes to that entity. getValue runs the
 * property's expression as SQL against the property's data source and renders the first result
 * column as a parenthesised, comma-separated literal list, formatted according to the property's
 * data type.
 */
package com.galtanor.client.userproperty;

import bof.oltp.GaltaNorModule;
import bof.util.ValueType;

import com.galtanor.expression.Expression;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.querydata.SQLExecutor;
import com.galtanor.repository.DataSource;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.UserProperty;

import org.apache.log4j.Logger;

/**
 * 用户属性业务类。
 * 
 */
public class UserPropertyBO {
	/**
	 * 用户属性实体。
	 */
	private UserProperty userProperty;
	
	/**
	 * Used only by getValue, to note a data type it has no format for.
	 */
	private Logger logger = Logger.getLogger(UserPropertyBO.class);

	/**
	 * 返回用户属性实体。
	 * @return 用户属性实体。
	 */
	public UserProperty toUserProperty() {
		return userProperty;
	}

	/**
	 * 构造函数。
	 * @param userProperty 用户属性实体。
	 */
	public UserPropertyBO(UserProperty userProperty) {
		this.userProperty = userProperty;
	}

	/**
	 * 判断两个对象是否相等。
	 * @param obj 另一个对象。
	 * @return 如果两个对象相等返回true，反之返回false。
	 */
	public boolean equals(Object obj) {
		// Equality and hash code are taken from the wrapped entity.
		return userProperty.equals(obj);
	}

	/**
	 * 返回hash值。
	 * @return hash值。
	 */
	public int hashCode() {
		return userProperty.hashCode();
	}

	/**
	 * 返回用户属性id。
	 * @return 用户属性id。
	 */
	public String getId() {
		return userProperty.getId();
	}

	/**
	 * 设置用户属性id。
	 * @param id 用户属性id。
	 */
	public void setId(String id) {
		userProperty.setId(id);
	}

	/**
	 * 返回数据源。
	 * @return 数据源。
	 */
	public DataSource getDataSource() {
		return userProperty.getDataSource();
	}

	/**
	 * 设置数据源。
	 * @param dataSource 数据源。
	 */
	public void setDataSource(DataSource dataSource) {
		userProperty.setDataSource(dataSource);
	}
	
	/**
	 * 获得DataSource的ID。
	 * @return 数据源ID。
	 */
	public String getDsId() {
		// Dereferences the data source, so one must be set.
		return userProperty.getDataSource().getId();
	}

	/**
	 * 返回用户属性名称。
	 * @return 用户属性名称。
	 */
	public String getName() {
		return userProperty.getName();
	}

	/**
	 * 设置用户属性名称。
	 * @param name 用户属性名称。
	 */
	public void setName(String name) {
		userProperty.setName(name);
	}

	/**
	 * 返回用户属性别名。
	 * @return 用户属性别名。
	 */
	public String getAlias() {
		return userProperty.getAlias();
	}

	/**
	 * 设置用户属性别名。
	 * @param alias 用户属性别名。
	 */
	public void setAlias(String alias) {
		userProperty.setAlias(alias);
	}

	/**
	 * 返回用户属性描述。
	 * @return 用户属性描述。
	 */
	public String getDesc() {
		return userProperty.getDesc();
	}

	/**
	 * 设置用户属性描述。
	 * @param desc 用户属性描述。
	 */
	public void setDesc(String desc) {
		userProperty.setDesc(desc);
	}

	/**
	 * 返回用户属性数据类型。
	 * @return 用户属性数据类型。
	 */
	public ValueType getDataType() {
		return userProperty.getDataType();
	}

	/**
	 * 设置用户属性数据类型。
	 * @param dataType 用户属性数据类型。
	 */
	public void setDataType(ValueType dataType) {
		userProperty.setDataType(dataType);
	}

	/**
	 * 返回用户属性表达式。
	 * @return 用户属性表达式。
	 */
	public String getExpression() {
		return userProperty.getExpression();
	}

	/**
	 * 设置用户属性表达式。
	 * @param expression 用户属性表达式。
	 */
	public void setExpression(String expression) {
		userProperty.setExpression(expression);
	}

	/**
	 * 更新用户属性。
	 */
	public void update() {
		// The entity is saved first, then its catalog tree node, found by the same id, is given
		// the same alias and description, keeping the tree's display in step with the stored
		// property.
		GaltaNorDAOFactory.getUserPropertyDAO().update(userProperty);
		GaltaNorModule.getInstance().getCatalogTreeModule().updateCatalogElement(getId(), getAlias(), getDesc());
	}

	/**
	 * 返回用户属性执行结果。
	 * @return 用户属性执行结果。
	 */
	public String getValue() {
		String txtExpression = getExpression();
		Expression expression = new Expression(txtExpression);

		// Only the SQL part of the parsed expression runs, against the property's own data source.
		GridData gridData = SQLExecutor.execute(getDataSource().getId(),
				expression.getSQLPart().getSqlStr());
		ValueType type = getDataType();

		int len = gridData.getRowsCount();
		StringBuffer ret = new StringBuffer();
		ret.append("(");
		// Each row contributes its cell in column 0; for example INTEGER rows 3 and 5 give (3,5),
		// a STRING value it's gives ('it''s') because single quotes are doubled, and date,
		// date-time and time values are each wrapped in single quotes.
		for (int i = 0; i < len; i++) {
			CellData cell = gridData.get(i, 0);
			switch (type) {
			case DATE:
				ret.append("'").append(cell.getDateValue()).append("'");
				break;
			case DOUBLE:
				ret.append(cell.getDoubleValue());
				break;
			case INTEGER:
				ret.append(cell.getIntValue());
				break;
			case DATETIME:
				ret.append("'").append(cell.getDateValue()).append("'");
				break;
			case STRING:
				ret.append("'").append(String.valueOf(cell.getStringValue()).replace("'", "''")).append("'");
				break;
			case TIME:
				ret.append("'").append(cell.getDateValue()).append("'");
				break;
			default:
				logger.info("User Property with error value type: " + type);
				break;
			}
			if (i != len - 1) {
				ret.append(",");
			}
		}

		// With no rows the result is ('') rather than (), so it still forms a one-item list.
		if (len == 0)
			ret.append("''");

		ret.append(")");
		return ret.toString();
	}
}
