/*
 * Turns a value into its display form using a transform rule looked up by ID. Numbers, dates and
 * times are first formatted as strings, and all of them go through transformString. SQL rules run
 * their query once per session and cache the result grid in a session map keyed by rule ID. Other
 * rules hold a JSON array of from and to pairs. A missing rule or no match returns the value
 * unchanged.
 */
package com.galtanor.metadata;

import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.oltp.GaltaNorModule;

import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.expression.Expression;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.querydata.SQLExecutor;
import com.galtanor.repository.TransformRule;
import com.galtanor.util.ParamExprType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TransformRuleBO {

	private static final Logger log = Logger.getLogger(TransformRuleBO.class);

	private Map<String, GridData> sqlRuleGridDataMap;

	@SuppressWarnings("unchecked")
	public TransformRuleBO() {
		// Reuses the map stored in the session so every instance in one session shares cached SQL
		// results; the first instance creates the map and stores it.
		sqlRuleGridDataMap = (Map<String, GridData>) GaltaNorModule
				.getInstance().getStateModule()
				.getSessionAttribute("sqlRuleGridDataMap");
		if (sqlRuleGridDataMap == null) {
			sqlRuleGridDataMap = new HashMap<String, GridData>();
			GaltaNorModule
					.getInstance()
					.getStateModule()
					.setSessionAttribute("sqlRuleGridDataMap",
							sqlRuleGridDataMap);
		}
	}

	public boolean hasTransformRule(String transformRuleId) {
		TransformRule rule = getTransformRule(transformRuleId);
		return (null != rule);
	}

	TransformRule getTransformRule(String transformRuleId) {

		// A null or blank ID means no rule, without a metadata lookup.
		if (null == transformRuleId) {
			return null;
		}

		if ("".equals(transformRuleId.trim())) {
			return null;
		}

		TransformRule rule = MetaDataServiceImpl.getInstance()
				.getTransformRule(transformRuleId);

		return rule;
	}

	public String transformInteger(int value, String transformRuleId) {
		// The integer 5 is compared as the string 5; a double is compared in Double.toString form,
		// such as 2.0.
		return transformString("" + value, transformRuleId);
	}

	public String transformDouble(double value, String transformRuleId) {
		String doubleValue = Double.toString(value);
		return transformString(doubleValue, transformRuleId);
	}

	public String transformDate(Date value, String transformRuleId) {
		// Dates compare as yyyy-MM-dd, times as HH:mm:ss and timestamps as yyyy-MM-dd HH:mm:ss, so
		// rule keys must use the same layout.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = dateFormat.format(value);
		return transformString(date, transformRuleId);
	}

	public String transformTime(Date value, String transformRuleId) {
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		String time = timeFormat.format(value);
		return transformString(time, transformRuleId);
	}

	public String transformTimestamp(Date value, String transformRuleId) {
		SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = datetimeFormat.format(value);
		return transformString(dateTime, transformRuleId);
	}
	
	public String transformString(String value, String transformRuleId) {

		TransformRule rule = getTransformRule(transformRuleId);
		if (rule == null) {
			return value;
		}

		if (ParamExprType.SQL.equals(rule.getRuleType())) {
			Expression expr = new Expression(rule.getRuleValue());
			GridData gdata = sqlRuleGridDataMap.get(transformRuleId);

			if (gdata == null) {
				gdata = SQLExecutor.execute(rule.getDataSource().getId(),
						expr.getSQLPart().getSqlStr());
				// A failed query stores null, which reads back as missing, so the query runs again
				// on the next call.
				sqlRuleGridDataMap.put(transformRuleId, gdata);
			}

			if(gdata == null) {
				log.error("execute SQL transformRule error");
				return value;
			}
			
			List<String> headers = gdata.getStringHeaders();

			int fromValueIndex = -1, toValueIndex = -1;
			// The rule define names the key column under sql_value and the result column under
			// sql_alias; both are matched to headers case-insensitively.
			JSONObject jsonObject = new JSONObject(rule.getRuleDefine());

			String fromValueName = jsonObject.getString("sql_value");
			String toValueName = jsonObject.getString("sql_alias");

			for (int i = 0; i < headers.size(); i++) {
				if (fromValueName.equalsIgnoreCase(headers.get(i))) {
					fromValueIndex = i;
				} else if (toValueName.equalsIgnoreCase(headers.get(i))) {
					toValueIndex = i;
				}
			}

			// find correspond toValue
			int rows = gdata.getRowsCount();
			// Each key cell becomes text in the same layouts the typed methods use, and the first
			// row whose text equals the value gives the result column's display value.
			for (int i = 0; i < rows; i++) {
				CellData fromCell = gdata.get(i, fromValueIndex);
				String compareValue = "";
				switch (fromCell.getType()) {
				case INTEGER:
					compareValue = fromCell.getIntValue() + "";
					break;
				case DOUBLE:
					compareValue = fromCell.getDoubleValue() + "";
					break;
				case DATETIME:
					SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dateTime = fromCell.getDateValue();
					compareValue = datetimeFormat.format(dateTime);
					break;
				default:
					compareValue = fromCell.getDisplayValue();
					break;
				}
				if (value.equals(compareValue)) {
					return gdata.get(i, toValueIndex).getDisplayValue();
				}
			}
		} else {
			// Each inner array holds the from value at index 0 and the to value at index 1; the
			// first pair whose from value equals the input wins.
			JSONArray jsonMatrix = new JSONArray(rule.getRuleValue());

			for (int i = 0; i < jsonMatrix.length(); i++) {
				JSONArray jsonArray = jsonMatrix.getJSONArray(i);

				for (int j = 0; j < jsonArray.length(); j++) {
					String fromValueString = jsonArray.getString(0);
					String toValueString = jsonArray.getString(1);
					if (value.equals(fromValueString)) {
						return toValueString;
					}
				}
			}
		}
		log.error("can not find a match value in transformRule");
		return value;
	}
}
