/*
 * Table result for the client: rows of CellData under either report-field headers or plain column
 * names, plus the sort order and warning ids per row. The column count is taken from headers
 * first, then stringHeaders, then the first row's width. getSubGridData uses that count to cut out
 * pages or column ranges, and renumbers the warnings so they match the new rows.
 */
package com.galtanor.querydata;

import com.galtanor.extension.ISDKGridData;
import com.galtanor.report.OrderBy;
import com.galtanor.report.ReportField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表格数据：表头（报表字段或 SQL 列名）、按行存放的单元格、排序与每行的告警。
 */
public class GridData implements ISDKGridData, Serializable {

	private static final long serialVersionUID = 1L;

	/** 报表字段表头. */
	protected List<ReportField> headers;

	/** SQL 结果的列名表头. */
	protected List<String> stringHeaders;

	/** 行数据. */
	protected List<List<CellData>> data = new ArrayList<List<CellData>>();

	private List<OrderBy> orderBys;

	/** 行号 -> 逗号分隔的告警id. */
	private Map<Integer, String> warnings = new HashMap<Integer, String>();

	public int getRowsCount() {
		return data == null ? 0 : data.size();
	}

	/**
	 * 列数：有报表字段表头时为其个数，否则为列名表头的个数，都没有时为首行的宽度。
	 */
	public int getColumnsCount() {
		if (headers != null) {
			return headers.size();
		}
		if (stringHeaders != null) {
			return stringHeaders.size();
		}
		// Rows may differ in length; only the first row is measured here.
		return getRowsCount() == 0 ? 0 : data.get(0).size();
	}

	public CellData get(int row, int col) {
		return data.get(row).get(col);
	}

	public List<List<CellData>> getData() {
		return data;
	}

	public void setData(List<List<CellData>> data) {
		this.data = data;
	}

	public List<ReportField> getHeaders() {
		return headers;
	}

	public void setHeaders(List<ReportField> headers) {
		this.headers = headers;
	}

	public List<String> getStringHeaders() {
		return stringHeaders;
	}

	public void setStringHeaders(List<String> stringHeaders) {
		this.stringHeaders = stringHeaders;
	}

	public List<OrderBy> getOrderBys() {
		return orderBys;
	}

	public void setOrderBys(List<OrderBy> orderBys) {
		this.orderBys = orderBys;
	}

	public Map<Integer, String> getWarnings() {
		return warnings;
	}

	/**
	 * 给一行加上一个告警，多个告警id以逗号分隔.
	 */
	public void setWarning(int row, String warningId) {
		// Appends rather than replaces: adding "w1" and then "w2" to row 3 stores "w1,w2".
		// Duplicate ids are kept.
		String old = warnings.get(row);
		warnings.put(row, old == null ? warningId : old + "," + warningId);
	}

	/**
	 * 取从 fromRow 起的 rowCount 行（超出部分忽略）.
	 */
	public GridData getSubGridData(int fromRow, int rowCount) {
		return getSubGridData(fromRow, rowCount, 0, getColumnsCount());
	}

	/**
	 * 取从 fromRow 起的 rowCount 行、从 fromCol 起的 colCount 列（超出部分忽略）；表头与告警随之截取.
	 */
	public GridData getSubGridData(int fromRow, int rowCount, int fromCol, int colCount) {
		// Only the end is clamped, so fromRow 90 with rowCount 20 on a 100-row grid yields rows 90
		// to 99.
		int toRow = Math.min(getRowsCount(), fromRow + rowCount);
		int toCol = Math.min(getColumnsCount(), fromCol + colCount);
		GridData result = new GridData();
		if (headers != null) {
			result.headers = new ArrayList<ReportField>(headers.subList(fromCol, toCol));
		}
		if (stringHeaders != null) {
			result.stringHeaders = new ArrayList<String>(stringHeaders.subList(fromCol, toCol));
		}
		for (int row = fromRow; row < toRow; row++) {
			List<CellData> line = data.get(row);
			// The row list is copied, but the CellData objects are shared with the source. A short
			// row is cut at its own length, so a result row can be narrower than the header slice.
			result.data.add(new ArrayList<CellData>(line.subList(fromCol, Math.min(toCol, line.size()))));
			String warning = warnings.get(row);
			if (warning != null) {
				// Warning keys shift to the new row index, so source row 92 with fromRow 90
				// becomes row 2.
				result.warnings.put(row - fromRow, warning);
			}
		}
		// The sort list is shared with the source grid, not copied.
		result.orderBys = orderBys;
		return result;
	}
}
