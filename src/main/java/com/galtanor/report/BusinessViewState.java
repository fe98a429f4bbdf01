/*
 * Mutable holder for what one report query run uses: database type and charset, output fields with
 * their sort and simple filter, parameter values keyed by output parameter id, the subtotal
 * setting and the page size. distinctField and the transmit pair are set only for those special
 * runs. Every setter stores the given reference as is, so later changes to a passed list or map
 * show through here.
 */
package com.galtanor.report;

import bof.util.DBType;

import com.galtanor.expression.ParamValue;
import com.galtanor.metadata.OutputParameter;

import java.util.List;
import java.util.Map;

/**
 * 执行一次报表查询时业务视图的状态：输出字段、排序、过滤、参数值、分页与数据库信息.
 */
public class BusinessViewState {

	private DBType dbType;

	private String charset;

	private List<ReportField> outputFields;

	private List<OrderBy> orderBys;

	/**
	 * Stays 0 until set.
	 */
	private int rowsPerPage;

	private SimpleFilter simpleFilter;

	/** 输出参数id -> 参数值. */
	private Map<String, ParamValue> paramValues;

	private List<OutputParameter> outputParameters;

	private SubtotalSetting subtotal;

	private String initiatingReportId;

	/** 取不同值时的字段，平时为 null. */
	private ReportField distinctField;

	/** 行传递：目标报表中与临时表关联的字段. */
	private ReportField transmitRelatedField;

	/** 行传递：存放传递值的临时表名. */
	private String transmitTempTableName;

	public DBType getDbType() {
		return dbType;
	}

	public void setDbType(DBType dbType) {
		this.dbType = dbType;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public List<ReportField> getOutputFields() {
		return outputFields;
	}

	public void setOutputFields(List<ReportField> outputFields) {
		this.outputFields = outputFields;
	}

	public List<OrderBy> getOrderBys() {
		return orderBys;
	}

	public void setOrderBys(List<OrderBy> orderBys) {
		this.orderBys = orderBys;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	public SimpleFilter getSimpleFilter() {
		return simpleFilter;
	}

	public void setSimpleFilter(SimpleFilter simpleFilter) {
		this.simpleFilter = simpleFilter;
	}

	public Map<String, ParamValue> getParamValues() {
		return paramValues;
	}

	public void setParamValues(Map<String, ParamValue> paramValues) {
		this.paramValues = paramValues;
	}

	public List<OutputParameter> getOutputParameters() {
		return outputParameters;
	}

	public void setOutputParameters(List<OutputParameter> outputParameters) {
		this.outputParameters = outputParameters;
	}

	public SubtotalSetting getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(SubtotalSetting subtotal) {
		this.subtotal = subtotal;
	}

	public String getInitiatingReportId() {
		return initiatingReportId;
	}

	public void setInitiatingReportId(String initiatingReportId) {
		this.initiatingReportId = initiatingReportId;
	}

	public ReportField getDistinctField() {
		return distinctField;
	}

	public void setDistinctField(ReportField distinctField) {
		this.distinctField = distinctField;
	}

	public ReportField getTransmitRelatedField() {
		return transmitRelatedField;
	}

	public void setTransmitRelatedField(ReportField transmitRelatedField) {
		this.transmitRelatedField = transmitRelatedField;
	}

	public String getTransmitTempTableName() {
		return transmitTempTableName;
	}

	public void setTransmitTempTableName(String transmitTempTableName) {
		this.transmitTempTableName = transmitTempTableName;
	}
}
