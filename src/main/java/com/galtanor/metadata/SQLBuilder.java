/*
 * Turns a business view's expression and a report's view state into executable SQL.
 * setParametersValue must run first so that the view expression carries the parameter values.
 * getSQL then wraps that expression's SQL as the from source and adds the output columns, the
 * filter and transmit conditions, grouping and ordering. getRawSQL and getSQLFromAllFields give
 * the view's own statement, without and with a select-all wrapper.
 */
package com.galtanor.metadata;

import bof.util.StringUtil;

import com.galtanor.expression.Expression;
import com.galtanor.expression.IExpressionItem;
import com.galtanor.expression.InnerParamProxy;
import com.galtanor.expression.ParamValue;
import com.galtanor.report.BusinessViewState;
import com.galtanor.report.OrderBy;
import com.galtanor.report.OrderByType;
import com.galtanor.report.ReportField;
import com.galtanor.util.AggregateMethod;
import com.galtanor.util.SessionUUIDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 报表执行时的SQL：把参数值赋给业务视图的表达式，在业务视图的表达式 "(...) T&lt;n&gt;" 外面
 * 选出报表的输出字段（别名为 ReportField.getTempId()），加上过滤、行传递、分组和排序.
 */
public class SQLBuilder {

	/**
	 * DOTALL lets the inner SQL span lines, and the greedy group keeps everything up to the last
	 * ")" before the alias. Example: "(select a from b) T3" gives "select a from b".
	 */
	private static final Pattern TABLE_WRAPPER = Pattern.compile("^\\s*\\((.*)\\)\\s*T\\d+\\s*$", Pattern.DOTALL);

	/**
	 * 按视图状态中的参数值（键为输出参数ID）给表达式项中的参数赋值.
	 * 设了输出参数ID的参数（预警）直接取该输出参数的值，其余按输出参数的子参数取值.
	 */
	public static void setParametersValue(IExpressionItem item, BusinessViewState viewState) {
		Map<String, ParamValue> outputValues = viewState.getParamValues();
		// Without stored values, every parameter is assigned null rather than left unchanged.
		if (outputValues == null) {
			outputValues = new HashMap<String, ParamValue>();
		}
		if (item instanceof InnerParamProxy && ((InnerParamProxy) item).getOutputParamID() != null) {
			InnerParamProxy proxy = (InnerParamProxy) item;
			// A proxy tied to one output parameter takes that parameter's value directly and skips
			// the child mapping.
			proxy.setParamValue(outputValues.get(proxy.getOutputParamID()));
			return;
		}
		Map<String, ParamValue> values = new HashMap<String, ParamValue>();
		if (viewState.getOutputParameters() != null) {
			for (OutputParameter outputParam : viewState.getOutputParameters()) {
				ParamValue value = outputValues.get(outputParam.getId());
				for (String paramId : outputParam.getChildren()) {
					// When several output parameters list the same child, the first non-null value
					// wins.
					if (values.get(paramId) == null) {
						values.put(paramId, value);
					}
				}
			}
		}
		// The item is wrapped in a throwaway Expression so it can use Expression's own parameter
		// assignment.
		Expression expr = new Expression("");
		expr.addExpressionItem(item);
		expr.setParametersValue(values);
	}

	/**
	 * 查询报表数据的SQL；expr 为业务视图的表达式（多语句时取其输出语句）.
	 */
	public static String getSQL(Expression expr, BusinessViewState viewState) {
		String table = expr.getSQLPart().getSqlStr();
		StringBuilder sql = new StringBuilder("select ");
		List<ReportField> fields = viewState.getOutputFields();
		ReportField distinctField = viewState.getDistinctField();
		// With a distinct field, only that one column is selected and it is not aggregated. The
		// other output fields, group by and the requested ordering are all skipped.
		if (distinctField != null) {
			sql.append("distinct ").append(fieldSQL(distinctField, false)).append(" as ")
					.append(distinctField.getTempId());
		} else {
			for (int i = 0; i < fields.size(); i++) {
				if (i > 0) {
					sql.append(", ");
				}
				sql.append(fieldSQL(fields.get(i), true)).append(" as ").append(fields.get(i).getTempId());
			}
		}
		sql.append(" from ").append(table);

		List<String> conditions = new ArrayList<String>();
		if (viewState.getSimpleFilter() != null) {
			Expression filter = viewState.getSimpleFilter().getExpression(viewState.getDbType());
			if (filter != null) {
				conditions.add(filter.getSQLPart().getSqlStr());
			}
		}
		ReportField transmitField = viewState.getTransmitRelatedField();
		if (transmitField != null && !StringUtil.isNullOrEmpty(viewState.getTransmitTempTableName())) {
			// Keeps only rows whose transmit field appears in column col1 of the temp table.
			conditions.add(fieldSQL(transmitField, false) + " in (select col1 from "
					+ viewState.getTransmitTempTableName() + ")");
		}
		for (int i = 0; i < conditions.size(); i++) {
			// Each condition is parenthesised so that an "or" inside it cannot leak into the "and"
			// chain.
			sql.append(i == 0 ? " where (" : " and (").append(conditions.get(i)).append(')');
		}

		if (distinctField != null) {
			sql.append(" order by ").append(distinctField.getTempId());
			return sql.toString();
		}

		List<String> groupBy = new ArrayList<String>();
		boolean grouped = false;
		for (ReportField field : fields) {
			if (AggregateMethod.NULL.equals(field.getAggregateMethod())) {
				groupBy.add(fieldSQL(field, false));
			} else {
				grouped = true;
			}
		}
		// Grouping happens only when some fields are aggregated and others are not. Example: A
		// with no method and B with SUM gives "group by <sql of A>"; if every field is aggregated,
		// no group by is written.
		if (grouped && !groupBy.isEmpty()) {
			sql.append(" group by ");
			for (int i = 0; i < groupBy.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(groupBy.get(i));
			}
		}

		List<String> orders = new ArrayList<String>();
		if (viewState.getOrderBys() != null) {
			for (OrderBy order : viewState.getOrderBys()) {
				if (order.getOrderByType() == OrderByType.NONE) {
					continue;
				}
				for (ReportField field : fields) {
					// Orders on fields that are not output are dropped. The sort key is the temp
					// ID built from the order's field ID, not the field's SQL.
					if (field.getId().equals(order.getFieldId())) {
						orders.add(SessionUUIDGenerator.buildFieldTempID(order.getFieldId()) + " "
								+ order.getOrderByType().toString());
						break;
					}
				}
			}
		}
		for (int i = 0; i < orders.size(); i++) {
			sql.append(i == 0 ? " order by " : ", ").append(orders.get(i));
		}
		return sql.toString();
	}

	/**
	 * 原生SQL视图的查询语句本身（去掉外面的 "(...) T&lt;n&gt;"）.
	 */
	public static String getRawSQL(Expression expr, BusinessViewState viewState) {
		String sql = expr.getSQLPart().getSqlStr();
		Matcher matcher = TABLE_WRAPPER.matcher(sql);
		if (matcher.matches()) {
			return matcher.group(1);
		}
		return sql;
	}

	/**
	 * 选出业务视图全部列的SQL，用于探测输出列的名称和类型.
	 *
	 * @param detect 为探测而取（调用方只用括号中的视图语句）
	 */
	public static String getSQLFromAllFields(Expression expr, BusinessViewState viewState, boolean detect) {
		return "select * from " + expr.getSQLPart().getSqlStr();
	}

	// the SQL of an output field, with its aggregate method
	private static String fieldSQL(ReportField field, boolean withAggregate) {
		String sql = field.getBusinessViewField().getSQLPart().getSqlStr();
		AggregateMethod method = field.getAggregateMethod();
		if (!withAggregate || AggregateMethod.NULL.equals(method)) {
			return sql;
		}
		// Other methods use the enum's string form as the function name, giving for example
		// "SUM(x)".
		if (method == AggregateMethod.DISTINCT_COUNT) {
			return "COUNT(DISTINCT " + sql + ")";
		}
		return method.toString() + "(" + sql + ")";
	}
}
