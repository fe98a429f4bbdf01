/*
 * Resolves a parameter reference to SQL through the value given by setParamValue. With no value,
 * the outcome depends on the thread-local preview flag.
 */
package com.galtanor.expression;

import bof.BOFException;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.metadata.SQLPart;
import com.galtanor.util.SQLPartType;

/**
 * 表达式中的参数引用 ^P_参数ID^：SQL为参数当前值；没有值时出错 EXPR_PARAME_NULL_VALUE（预览时写回引用本身）.
 */
public class InnerParamProxy implements IExpressionItem {

	/** 为 true 时（预览），没有值的参数写回引用文本而不出错. */
	static final ThreadLocal<Boolean> preview = new ThreadLocal<Boolean>();

	private String paramId;

	/**
	 * Stored for callers; getSQLPart never reads it.
	 */
	private String outputParamID;

	private ParamValue paramValue;

	public InnerParamProxy(String paramId) {
		this.paramId = paramId;
	}

	public String getParamId() {
		return paramId;
	}

	/**
	 * 取值时所用的输出参数ID（预警中的参数另有输出参数）.
	 */
	public String getOutputParamID() {
		return outputParamID;
	}

	public void setOutputParamID(String outputParamID) {
		this.outputParamID = outputParamID;
	}

	public void setParamValue(ParamValue paramValue) {
		this.paramValue = paramValue;
	}

	public SQLPart getSQLPart() {
		if (paramValue == null) {
			// Only Boolean.TRUE on the current thread selects the preview form. An unset flag or
			// FALSE throws, and that error code is the one ParamIgnoreAreaItem absorbs.
			if (Boolean.TRUE.equals(preview.get())) {
				return new SQLPart(SQLPartType.SQLUnknown, "^P_" + paramId + "^");
			}
			throw new BOFException(GaltaNorErrorCode.EXPR_PARAME_NULL_VALUE).setDetail(paramId);
		}
		return paramValue.getSQLPart();
	}
}
