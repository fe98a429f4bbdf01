/*
 * Inserts a grand-total row and group subtotal rows into a GridData table, editing its row list in
 * place. calculate finds the leading grouping columns and the columns to aggregate, adds the total
 * row through calcTotal, and then walks the groups with calcSubtotal. calcSubtotal works from the
 * bottom of the table upward and recurses into deeper grouping columns, adding one summary row
 * after each run of equal values. Each summary cell comes from applyMethod, which calls one
 * aggregate helper per method; the typed helpers then set display text through applyTransformRule.
 * calcTotal and calcSubtotal read calColumns and maxSubTotalColumn, which calculate fills first.
 */
package com.galtanor.querydata;

import com.galtanor.metadata.DataFormatBO;
import com.galtanor.metadata.TransformRuleBO;
import com.galtanor.report.ReportField;
import com.galtanor.report.SubtotalFieldDefine;
import com.galtanor.report.SubtotalSetting;
import com.galtanor.util.AggregateMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubtotalCalculator {
	private DataFormatBO format;
	private TransformRuleBO ruleBO;
	private SubtotalSetting subtotalSetting;
	private GridData data;
	private List<ReportField> headers;
	/**
	 * Index of the last grouping column; -1 means no column groups.
	 */
	private int maxSubTotalColumn = 0;
	
	/**
	 * Maps each Y-axis field id to the header column that holds it.
	 */
	private Map<String, Integer> calColumns = new HashMap<String, Integer>();
	/**
	 * This one instance fills every summary cell that gets no value, so changing it changes all of
	 * those cells.
	 */
	private CellData empty = new CellData();

	public SubtotalCalculator(DataFormatBO format, TransformRuleBO ruleBO,
			SubtotalSetting subtotalSetting, GridData data) {
		this.format = format;
		this.ruleBO = ruleBO;
		this.subtotalSetting = subtotalSetting;
		this.data = data;
		headers = data.getHeaders();
		empty.setStringValue("");
	}

	public void calculate() {
		int minRow = 0;
		int maxRow = data.getRowsCount() - 1;
		List<String> columnIDs = subtotalSetting.getXAxis();

		// The grouping columns are the leading headers whose ids are in the X axis. For headers
		// [region, city, sales] with X axis [region, city], the loop breaks at i=2 and sets 1. If
		// every header is in the X axis, there is no break and the value stays 0.
		for (int i = 0; i < headers.size(); i++) {
			String id = headers.get(i).getId();
			if (!columnIDs.contains(id)) {
				maxSubTotalColumn = i - 1;
				break;
			}
		}
		
		// If a header id repeats, the later column wins. A Y-axis id with no matching header gets
		// no entry and is skipped during aggregation.
		for(SubtotalFieldDefine define : subtotalSetting.getYAxis()) {
			String id = define.getId();
			for(int column = 0;column<headers.size();column++) {
				ReportField field = headers.get(column);
				if(field.getId().equals(define.getId())) {
					calColumns.put(id, column);
				}
			}
		}
		// The total is computed before any subtotal exists, so it covers only detail rows. A
		// leading total takes row 0, so the group range shifts down by one. maxRow was read before
		// an appended total, so it already excludes that row.
		if (subtotalSetting.isTotal()) {
			calcTotal();
			if (subtotalSetting.isTotalFirst()) {
				minRow++;
				maxRow++;
			}
		}

		if (subtotalSetting.isSubtotal()) {
			//起始calcSubTotal只能有一个起始行，先不考虑多个子分组。
			if(maxSubTotalColumn>=0) {
				// Groups are handled bottom-up. Each call inserts or removes rows only at or below
				// its own group and returns the group's original row count, so the rows above keep
				// their indices. Example: A,A,B gives B (1 row), then A,A (2 rows), which yields
				// A,A,A-subtotal,B,B-subtotal.
				for (int row = maxRow; row >= minRow; ) {
					int rows = calcSubtotal(0, row, minRow);
					row -= rows;
				}
			}
		}
	}

	private int calcSubtotal(int column, int toRow, int fromRow) {
		boolean lastLevel = column == maxSubTotalColumn;		
		//找到当前分组列与路径列的位置
		CellData currentValue = data.get(toRow, column);
		// Scans upward from toRow while cells match the bottom value, stopping at fromRow.
		int currentRow = toRow-1;
		for (; currentRow >= fromRow; currentRow--) {
			CellData compareValue = data.get(currentRow, column);
			if(!compareValue.equals(currentValue)) {
				break;
			}
		}
		// Steps back onto the first row of the run, so the group is currentRow..toRow.
		currentRow += 1;		
		
		//创建一行小计结果
		List<CellData> subtotal = new ArrayList<CellData>();
		for(int i=0;i<data.getColumnsCount();i++) {
			subtotal.add(empty);
		}
		
		//计算统计字段并加入结果集
		for(SubtotalFieldDefine define : subtotalSetting.getYAxis()) {
			Integer fieldInteger = calColumns.get(define.getId());
			if(fieldInteger == null) {
				continue;
			}
			int fieldColumn = fieldInteger;
			AggregateMethod method = define.getType();
			// Deeper subtotal rows are added only later by the recursion, so this aggregates
			// detail rows alone.
			CellData calcCell = applyMethod(fieldColumn, currentRow, toRow, method);
			subtotal.set(fieldColumn, calcCell);
		}

		//设置分组路径
		for(int i=0;i<column;i++) {
			subtotal.set(i, data.get(toRow, i));
		}
		
		//设置小计描述
		CellData subtotalDesc = new CellData();
		subtotalDesc.setStringValue(data.get(toRow, column).getDisplayValue()+" "+subtotalSetting.getSubtotalDesc());
		subtotalDesc.setDisplayValue(data.get(toRow, column).getDisplayValue()+" "+subtotalSetting.getSubtotalDesc());
		// The label fills this column and every deeper grouping column.
		for(int i=column;i<=maxSubTotalColumn;i++) {
			subtotal.set(i, subtotalDesc);
		}
		
		//将结果集加入结果
		data.getData().add(toRow+1, subtotal);

		// When only the last level shows subtotals, outer-level rows are dropped here, but the
		// recursion below still runs.
		if(!subtotalSetting.isSubtotalEveryLevel() && !lastLevel) {
			data.getData().remove(toRow+1);
		}
		
		if (column < maxSubTotalColumn) {
			// Inner groups split the same run. Their rows land after their own `to`, which pushes
			// this level's subtotal down so it stays below its group.
			for (int from = currentRow, to = toRow; from <= to; ) {
				int rows = calcSubtotal(column + 1, to, from);
				to -= rows;
			}
		} else {
			if(!subtotalSetting.isShowdetail()) {
				// Removing from the bottom up keeps the lower indices valid, and the subtotal row
				// moves up to currentRow.
				for(int i=toRow;i>=currentRow;i--) {
					data.getData().remove(i);
				}
			}
		}
		
		// Counts only the group's original rows, which is what the caller uses to step upward.
		return toRow - currentRow + 1;
	}

	private void calcTotal() {
		List<CellData> total = new ArrayList<CellData>();
		for(int i=0;i<data.getColumnsCount();i++) {
			total.add(empty);
		}
		
		for(SubtotalFieldDefine define : subtotalSetting.getYAxis()) {
			Integer columnInteger = calColumns.get(define.getId());
			if(columnInteger == null) {
				continue;
			}
			int column = columnInteger;
			AggregateMethod method = define.getType();
			// The range spans every row present before the total is inserted.
			CellData calcCell = applyMethod(column, 0, data.getRowsCount()-1, method);
			total.set(column, calcCell);
		}
		
		CellData totalDesc = new CellData();
		
		totalDesc.setStringValue(subtotalSetting.getTotalDesc());
		totalDesc.setDisplayValue(subtotalSetting.getTotalDesc());
		for(int i=0;i<=maxSubTotalColumn;i++) {
			total.set(i, totalDesc);
		}

		if(subtotalSetting.isTotalFirst()) {
			data.getData().add(0, total);
		} else {
			data.getData().add(total);
		}
	}

	/**
	 * Over an empty range the result stays at the seed value: MIN_VALUE, negative infinity, or "".
	 * Strings are compared lexicographically with compareTo.
	 */
	private CellData calcMax(int column, int fromRow, int toRow) {
		ReportField field = headers.get(column);
		CellData calcCell = new CellData();
		switch (field.getDataType()) {
		case INTEGER: {
			int maxInt = Integer.MIN_VALUE;
			for (int row = fromRow; row <= toRow; row++) {
				CellData cell = data.get(row, column);
				maxInt = Math.max(maxInt, cell.getIntValue());
			}
			calcCell.setIntValue(maxInt);
			break;
		}

		case DOUBLE: {
			double maxDouble = Double.NEGATIVE_INFINITY;
			for (int row = fromRow; row <= toRow; row++) {
				CellData cell = data.get(row, column);
				maxDouble = Math.max(maxDouble, cell.getDoubleValue());
			}
			calcCell.setDoubleValue(maxDouble);
			break;
		}

		case STRING: {
			String maxString = "";
			for (int row = fromRow; row <= toRow; row++) {
				CellData cell = data.get(row, column);
				if (maxString.compareTo(cell.getStringValue()) < 0) {
					maxString = cell.getStringValue();
				}
			}
			calcCell.setStringValue(maxString);
			break;
		}

		default:
			break;
		}

		applyTransformRule(field, calcCell);
		return calcCell;
	}

	private CellData calcMin(int column, int fromRow, int toRow) {
		ReportField field = headers.get(column);
		CellData calcCell = new CellData();
		switch (field.getDataType()) {
		case INTEGER: {
			int minInt = Integer.MAX_VALUE;
			for (int row = fromRow; row <= toRow; row++) {
				CellData cell = data.get(row, column);
				minInt = Math.min(minInt, cell.getIntValue());
			}
			calcCell.setIntValue(minInt);
			break;
		}

		case DOUBLE: {
			double minDouble = Double.POSITIVE_INFINITY;
			for (int row = fromRow; row <= toRow; row++) {
				CellData cell = data.get(row, column);
				minDouble = Math.min(minDouble, cell.getDoubleValue());
			}
			calcCell.setDoubleValue(minDouble);
			break;
		}

		case STRING: {
			// Seeding with the first value lets a minimum below "" win. A "" seed could never be
			// replaced.
			String minString = toRow - fromRow >= 0 ? 
					data.get(fromRow, column).getStringValue() :
					"";
			for (int row = fromRow; row <= toRow; row++) {
				CellData cell = data.get(row, column);
				if (minString.compareTo(cell.getStringValue()) > 0) {
					minString = cell.getStringValue();
				}
			}
			calcCell.setStringValue(minString);
			break;
		}

		default:
			break;
		}

		applyTransformRule(field, calcCell);
		return calcCell;
	}

	private CellData calcSum(int column, int fromRow, int toRow) {
		ReportField field = headers.get(column);
		CellData calcCell = new CellData();
		switch (field.getDataType()) {
		case INTEGER: {
			int sumInt = 0;
			for (int row = fromRow; row <= toRow; row++) {
				CellData cell = data.get(row, column);
				// Java int addition wraps around on overflow.
				sumInt += cell.getIntValue();
			}
			calcCell.setIntValue(sumInt);
			break;
		}

		case DOUBLE: {
			double sumDouble = 0;
			for (int row = fromRow; row <= toRow; row++) {
				CellData cell = data.get(row, column);
				sumDouble += cell.getDoubleValue();
			}
			calcCell.setDoubleValue(sumDouble);
			break;
		}

		case STRING: {
			// Do Nothing
			break;
		}

		default:
			break;
		}

		applyTransformRule(field, calcCell);
		return calcCell;
	}

	private CellData calcAvg(int column, int fromRow, int toRow) {
		ReportField field = headers.get(column);
		CellData calcCell = new CellData();
		switch (field.getDataType()) {
		case INTEGER: {
			int avgInt = 0;
			for (int row = fromRow; row <= toRow; row++) {
				CellData cell = data.get(row, column);
				avgInt += cell.getIntValue();
			}
			// Integer averages truncate: 7 and 8 give 15/2 = 7. The guard skips the division when
			// the range is empty.
			if (toRow - fromRow + 1 > 0) {
				avgInt /= (toRow - fromRow + 1);
			}
			calcCell.setIntValue(avgInt);
			break;
		}

		case DOUBLE: {
			double avgDouble = 0;
			for (int row = fromRow; row <= toRow; row++) {
				CellData cell = data.get(row, column);
				avgDouble += cell.getDoubleValue();
			}
			avgDouble /= (toRow - fromRow + 1);
			calcCell.setDoubleValue(avgDouble);
			break;
		}

		case STRING: {
			// Do nothing
			break;
		}

		default:
			break;
		}

		applyTransformRule(field, calcCell);
		return calcCell;
	}

	/**
	 * Each row is checked against every value seen so far using equals, and only the first
	 * occurrence is kept. No transform rule is applied, so the display value is the plain count.
	 */
	private CellData calcDistinctCount(int column, int fromRow, int toRow) {
		int count = 0;
		ReportField field = headers.get(column);
		CellData calcCell = new CellData();
		List<CellData> onlyOneCells = new ArrayList<CellData>();
		boolean find = false;
		
		for (int row = fromRow; row <= toRow; row++) {
			find = false;
			CellData cell = data.get(row, column);
			for(CellData tempcell : onlyOneCells) {
				if(cell.equals(tempcell)) {
					find = true;
					break;
				}
			}
			if(!find) {
				onlyOneCells.add(cell);
				count++;
			}
		}
		
		calcCell.setDisplayValue(count+"");
		calcCell.setIntValue(count);
		return calcCell;
	}

	private CellData calcCount(int column, int fromRow, int toRow) {
		int count = 0;
		ReportField field = headers.get(column);
		CellData calcCell = new CellData();
		
		// Counts the rows in the range without reading their contents.
		count = toRow - fromRow + 1;
		
		calcCell.setDisplayValue(count+"");
		calcCell.setIntValue(count);
		return calcCell;
	}
	
	/**
	 * A transform rule takes priority over the field's data format. Other data types leave the
	 * display value unset.
	 */
	private void applyTransformRule(ReportField field, CellData calcCell) {
		String ruleId = field.getTransformRule();
		switch (field.getDataType()) {
			case INTEGER:
				if (ruleBO.hasTransformRule(ruleId)) {
					calcCell.setDisplayValue(ruleBO.transformInteger(
							calcCell.getIntValue(), ruleId));
				} else {
					calcCell.setDisplayValue(format.formatInteger(
							calcCell.getIntValue(), field.getDataFormat()));
				}
				break;
	
			case DOUBLE:
				if (ruleBO.hasTransformRule(ruleId)) {
					calcCell.setDisplayValue(ruleBO.transformDouble(
							calcCell.getDoubleValue(), ruleId));
				} else {
					calcCell.setDisplayValue(format.formatDouble(
							calcCell.getDoubleValue(), field.getDataFormat()));
				}
				break;
	
			case STRING:
				if (ruleBO.hasTransformRule(ruleId)) {
					calcCell.setDisplayValue(ruleBO.transformString(
							calcCell.getStringValue(), ruleId));
				} else {
					calcCell.setDisplayValue(format.formatString(
							calcCell.getStringValue(), field.getDataFormat()));
				}
				break;
	
			default:
				break;
		}
	}
	
	private CellData applyMethod(int fieldColumn, int currentRow, int toRow,
			AggregateMethod method) {
		CellData calcCell = null;
		switch (method) {
		case MAX: {
			calcCell = calcMax(fieldColumn, currentRow, toRow);
			break;
		}

		case MIN: {
			calcCell = calcMin(fieldColumn, currentRow, toRow);
			break;
		}

		case SUM: {
			calcCell = calcSum(fieldColumn, currentRow, toRow);
			break;
		}

		case AVG: {
			calcCell = calcAvg(fieldColumn, currentRow, toRow);
			break;
		}

		case COUNT: {
			calcCell = calcCount(fieldColumn, currentRow, toRow);
			break;
		}

		case DISTINCT_COUNT: {
			calcCell = calcDistinctCount(fieldColumn, currentRow, toRow);
			break;
		}

		// An unlisted method yields the shared blank cell.
		default: {
			calcCell = empty;
			break;
		}
		}
		return calcCell;
	}
}
