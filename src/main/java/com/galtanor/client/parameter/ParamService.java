/*
 * Manages report parameters, creating and updating their metadata through the metadata service and
 * writing an operation-log entry for each change, and produces a parameter's standby (candidate)
 * values as grid data. For SQL standby values, the stored text is split into statements. The last
 * statement that starts with a select, sel or with keyword becomes the output query, the
 * statements before it become preparation and those after it become clean-up. The three pieces are
 * kept in shared fields and recombined into one Expression, whose SQL text is run on the
 * parameter's data source. Constant lists and named function classes are the other two value
 * sources.
 */
package com.galtanor.client.parameter;

import bof.framework.IModule;
import bof.util.StringUtil;
import bof.util.ValueType;

import com.galtanor.basicdata.MetaDataServiceImpl;
import com.galtanor.expression.Expression;
import com.galtanor.expression.TextQueryColumnParser;
import com.galtanor.expression.function.ParamFunction;
import com.galtanor.querydata.ConstParamValue;
import com.galtanor.querydata.GridData;
import com.galtanor.querydata.SQLExecutor;
import com.galtanor.repository.Parameter;
import com.galtanor.systemmanager.OperationLog;
import com.galtanor.util.CatalogElementType;
import com.galtanor.util.ComponentType;
import com.galtanor.util.DropDownTreeExtendType;
import com.galtanor.util.OperationType;
import com.galtanor.util.ParamExprType;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 参数服务
 * 
 */
public class ParamService implements IModule {

	private static final Logger log = Logger.getLogger(ParamService.class);

	/**
	 * These three fields hold the preparation, output and clean-up pieces of the most recent
	 * splitExp call, and each call overwrites all three, so runTextQuery reads them back inside
	 * the same synchronized block.
	 */
	private Expression prepareExp;

	private Expression outputExp;

	private Expression cleanUpExp;

	private static ParamService _instance;

	public void activate() {
	}

	/**
	 * Creates the shared instance on the first call; the constructor is protected, so other code
	 * obtains the instance here.
	 */
	public static ParamService getInstance() {
		if (_instance == null)
			_instance = new ParamService();
		return _instance;
	}

	protected ParamService() {
	}

    public String createParam(String dsId, String parentNodeId, String name,
                              String alias, String desc, ValueType type,
                              ParamExprType standByType, String standByValue,
                              ParamExprType defaultType, String defaultValue,
                              boolean display, boolean manual,
                              ComponentType componentType,
                              String componentDefine,
                              ParamExprType rootType,
                              String rootValue,
                              DropDownTreeExtendType treeExtType,
                              String checkedInStandby,
                              boolean multSelect) {
      
		Parameter param = new Parameter();
		param.setName(name);
		param.setAlias(alias);
		param.setDesc(desc);
		param.setType(type);
		param.setStandByType(standByType);
		param.setStandByValue(standByValue);
		param.setDefaultType(defaultType);
		param.setDefaultValue(defaultValue);
		param.setDisplay(display);
		param.setManual(manual);
		param.setComponentType(componentType);
		param.setComponentDefine(componentDefine);
        param.setRootType(rootType);
        param.setRootValue(rootValue);
        param.setTreeExtType(treeExtType);
        param.setCheckedInStandby(checkedInStandby);
        param.setMultSelect(multSelect);

		// The metadata service returns the stored parameter, which replaces the local object, so
		// the id it received is the one logged and returned.
		param = MetaDataServiceImpl.getInstance().createParameter(dsId,
				parentNodeId, param);

		OperationLog
				.getInstance()
				.addOperationLog(CatalogElementType.PARAM, param.getId(),
						param.getAlias(), "",
						OperationType.PARAMS_PARAM_CREATE);

		return param.getId();
	}

	public Parameter getParamById(String paramId) {
		Parameter param = MetaDataServiceImpl.getInstance().getParameter(
				paramId);
		return param;
	}

    public void updateParam(String id, String alias, String desc,
                            ValueType type, ParamExprType standByType,
                            String standByValue, ParamExprType defaultType,
                            String defaultValue, boolean display,
                            boolean manual, ComponentType componentType,
                            String componentDefine,
                            ParamExprType rootType,
                            String rootValue,
                            DropDownTreeExtendType treeExtType,
                            String checkedInStandby,
                            boolean multSelect) {
		// A fresh Parameter carries the id and the edited fields only; the name is not among the
		// fields passed on.
		Parameter param = new Parameter();
		param.setId(id);
		param.setAlias(alias);
		param.setDesc(desc);
		param.setType(type);
		param.setStandByType(standByType);
		param.setStandByValue(standByValue);
		param.setDefaultType(defaultType);
		param.setDefaultValue(defaultValue);
		param.setDisplay(display);
		param.setManual(manual);
		param.setComponentType(componentType);
		param.setComponentDefine(componentDefine);
        param.setRootType(rootType);
        param.setRootValue(rootValue);
        param.setTreeExtType(treeExtType);
        param.setCheckedInStandby(checkedInStandby);
        param.setMultSelect(multSelect);

		MetaDataServiceImpl.getInstance().updateParameter(param);

		OperationLog
				.getInstance()
				.addOperationLog(CatalogElementType.PARAM, param.getId(),
						param.getAlias(), "",
						OperationType.PARAMS_PARAM_UPDATE);
	}

	public List<String[]> getOutputColumns(String express) {
		return TextQueryColumnParser.parseExpression(express);
	}

	public GridData getParamStandbyValue(String paramId) {
		Parameter tmpParam = this.getParamById(paramId);
		// Chooses the source of candidate values by standby type; any type other than SQL,
		// CONSTLIST or FUNC gives null.
		switch (tmpParam.getStandByType()) {
		case SQL:
			String sql = tmpParam.getStandByValue();
			// The SQL first passes through runTextQuery, so the output query and the statements
			// around it reach the executor rebuilt as one expression; empty text yields null there
			// and no query is run.
			String runTextQuery = runTextQuery(sql);
			return getSQLResult(tmpParam.getDataSource().getId(), runTextQuery);
		case CONSTLIST:
			return new ConstParamValue(tmpParam.getStandByValue());
		case FUNC:
			try {
				// The standby value is a simple class name inside the function package; the class
				// is loaded, instantiated and cast to ParamFunction, and any failure is logged and
				// falls through to the null return.
				ParamFunction pf = (ParamFunction) Class.forName(
						"com.galtanor.expression.function."
								+ tmpParam.getStandByValue()).newInstance();
				return pf.getGridData();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			break;

		default:
			return null;
		}
		return null;
	}

	private GridData getSQLResult(String dsId, String sql) {
		if (StringUtil.isNullOrEmpty(sql)) {
			return null;
		}
		GridData gridData = SQLExecutor.execute(dsId, sql);
		return gridData;

	}

	private String runTextQuery(String sql) {
		if (StringUtil.isNullOrEmpty(sql)) {
			return null;
		}
		String text;
		// splitExp and getExpression communicate through instance fields, so both run under one
		// lock to keep another caller's split from landing in between.
		synchronized (this) {
			splitExp(sql);
			text = this.getExpression().getSQLPart().getSqlStr();
		}
		return text;
	}

	private String splitExp(String sql) {
		// Splits on a semicolon optionally followed by spaces and one line break; String.split
		// drops trailing empty pieces, so "select 1;" yields just "select 1". Example: "set
		// x=1;\nselect a from t;\ndrop y" gives ["set x=1", "select a from t", "drop y"].
		String[] sqlList = sql.split(";(( )*(\\n|\\r))?");
		int len = sqlList.length - 1;
		String sqlStr = "";
		if (len >= 0) {
			sqlStr = sqlList[len].trim().toLowerCase();
		}
		// Walks back from the last piece until one is non-empty and, trimmed and lowercased,
		// starts with select, sel or with followed by a space or newline; in the example "drop y"
		// is skipped and len stops at 1.
		while (len >= 0
				&& (StringUtil.isNullOrEmpty(sqlList[len]) || (!sqlStr
						.startsWith("select ") && !sqlStr
						.startsWith("select\n")
						&& !sqlStr.startsWith("sel ") && !sqlStr
						.startsWith("sel\n") && !sqlStr.startsWith("with\n") && !sqlStr
						.startsWith("with ")))) {
			len--;
			if (len >= 0) {
				sqlStr = sqlList[len].trim().toLowerCase();
			} else {
				sqlStr = "";
			}
		}
		prepareExp = null;
		cleanUpExp = null;
		// When no piece qualifies, the output is an empty expression and nothing is kept for
		// preparation or clean-up.
		if (len < 0) {
			outputExp = new Expression("");
		} else {
			StringBuilder buff = new StringBuilder();
			// Pieces before the chosen one become preparation ("set x=1;\n" in the example) and
			// pieces after it become clean-up ("drop y;\n"), each rejoined with a semicolon and a
			// newline.
			for (int i = 0; i < len; i++) {
				buff.append(sqlList[i]).append(";\n");
			}
			if (buff.length() > 0) {
				prepareExp = new Expression(buff.toString());
			}
			outputExp = new Expression(sqlList[len]);
			buff.setLength(0);
			for (int i = len + 1; i < sqlList.length; i++) {
				buff.append(sqlList[i]).append(";\n");
			}
			if (buff.length() > 0) {

				cleanUpExp = new Expression(buff.toString());
			}
		}
		// Returns the trimmed, lowercased text of the chosen piece, or an empty string when none
		// qualified; runTextQuery does not use this value.
		return sqlStr;
	}

	public Expression getExpression() {
		// Combines, in the order preparation, output, clean-up, the pieces left by the most recent
		// splitExp, so a split must have set outputExp before this is called.
		Expression exp = new Expression("");
		if (prepareExp != null) {
			exp.addExpressionItem(prepareExp);
		}
		exp.addExpressionItem(outputExp);
		if (cleanUpExp != null) {
			exp.addExpressionItem(cleanUpExp);
		}
		return exp;
	}
}
