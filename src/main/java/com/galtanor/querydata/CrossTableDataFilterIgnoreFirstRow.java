/*
 * Grid filter that, for one report name, keeps the first data row as it is and pivots the
 * remaining three-column rows (A, B, number) into a cross table with one row per distinct A. A
 * values keep their first-seen order and B values are sorted, so the column layout is repeatable.
 * Each rebuilt column-2 cell carries both a value string and a display string. The row-count hooks
 * pass the requested count through unchanged.
 */
package com.galtanor.querydata;

import bof.util.ValueType;

import com.galtanor.extension.ISDKGridData;
import com.galtanor.extension.ISDKGridDataFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 实现一个Filter类
 * 
 * 
 */
public class CrossTableDataFilterIgnoreFirstRow implements ISDKGridDataFilter
{

	/**
	 * 实现接受的接口，告知框架哪些数据集需要使用该Filter for interface accept
	 * 
	 * @param dataSourceId
	 *            数据源ID
	 * @param bizViewId
	 *            业务视图ID
	 * @param reportId
	 *            报表ID
	 * @param reportName
	 *            报表名称
	 * @return 如果返回为true，框架会载入查询出来的结果集，然后执行doFilter函数，否则不使用过滤器
	 */
	public boolean accept(String dataSourceId, String bizViewId,
			String reportId, String reportName)
	{
		// 根据报表名称区分
		if (reportName != null
				&& "月度余额分析报表".equalsIgnoreCase(reportName))
		{
			return true;
		}
		return false;
	}

	/**
	 * 实现doFilter函数，可以修改数据集结果；第一行保持不变，其余行按第一列汇总为交叉表
	 * 
	 * @param gridData
	 *            表格数据对象
	 */
	public void doFilter(ISDKGridData gridData)
	{
		// Returns early on a grid without exactly three columns or with no rows, so get(0) below
		// always has a row to read.
		if (gridData.getColumnsCount() != 3 || gridData.getData().isEmpty())
			return;

		// The first row is held aside and removed so the loop sees only rows to pivot; it is put
		// back as row 0 after the clear.
		List<CellData> lst = gridData.getData().get(0);
		gridData.getData().remove(0);
		List<String> dimA = new ArrayList<String>();
		List<String> dimB = new ArrayList<String>();

		class GridCell
		{
			String dimAValue;
			String dimBValue;
			Number value;
			ValueType valueType;
			String displayValue;

			String getKey()
			{
				return dimAValue + dimBValue;
			}

			GridCell(String dimA, String dimB, ValueType type, Number value,
					String displayValue)
			{
				dimAValue = dimA;
				dimBValue = dimB;
				this.value = value;
				this.displayValue = displayValue;
				valueType = type;
			}

			public String toString()
			{
				return getKey() + ":" + value;
			}

			public boolean equals(Object obj)
			{
				if (obj instanceof GridCell)
				{
					GridCell another = (GridCell) obj;
					return another.getKey().equals(this.getKey());
				} else
					return false;
			}
		}
		Set<GridCell> values = new HashSet<GridCell>();
		List<GridCell> listValues = new ArrayList<GridCell>();

		for (int i = 0; i < gridData.getRowsCount(); i++)
		{
			String dimAValue = gridData.get(i, 0).getDisplayValue();
			String dimBValue = gridData.get(i, 1).getDisplayValue();
			// Lists with contains checks keep each distinct A and B value once, in the order first
			// seen.
			if (!dimA.contains(dimAValue))
				dimA.add(dimAValue);
			if (!dimB.contains(dimBValue))
				dimB.add(dimBValue);
			CellData cell = gridData.get(i, 2);
			if (cell.getType() == ValueType.INTEGER)
			{
				values.add(new GridCell(dimAValue, dimBValue,
						ValueType.INTEGER, cell.getIntValue(), cell
								.getDisplayValue()));
			}
			else if (cell.getType() == ValueType.DOUBLE)
			{
				values.add(new GridCell(dimAValue, dimBValue,
						ValueType.DOUBLE, cell.getDoubleValue(), cell
								.getDisplayValue()));
			}
		}
		listValues.addAll(values);
		gridData.getData().clear();
		gridData.getData().add(lst);
		// B values sort as strings, so "10" comes before "9".
		Collections.sort(dimB);
		for (int i = 0; i < dimA.size(); i++)
		{
			List<CellData> row = new ArrayList<CellData>();
			gridData.getData().add(row);
			CellData valueA = new CellData();
			valueA.setStringValue(dimA.get(i));
			valueA.setDisplayValue(dimA.get(i));
			CellData valueB = new CellData();
			valueB.setStringValue("");
			valueB.setDisplayValue("");
			CellData valueC = new CellData();
			StringBuffer cDisplayValue = new StringBuffer();
			StringBuffer cValue = new StringBuffer();
			// Column 2 gets two parallel strings. If A = N has B values Feb and Jan, and the only
			// pair is (N, Jan, 5) shown as "5.00", the value string is "Feb:;Jan:5;" and the
			// display string is "Feb:;Jan:5.00;".
			for (int j = 0; j < dimB.size(); j++)
			{
				cDisplayValue.append(dimB.get(j)).append(":");
				cValue.append(dimB.get(j)).append(":");
				GridCell tmpCell = new GridCell(dimA.get(i), dimB.get(j), null,
						null, null);
				// indexOf matches on the A+B key through equals; a missing pair leaves an empty
				// slot.
				int index = listValues.indexOf(tmpCell);
				if (index >= 0)
				{
					cDisplayValue.append(listValues.get(index).displayValue)
							.append(";");
					cValue.append(listValues.get(index).value).append(";");
				} else
				{
					cDisplayValue.append(";");
					cValue.append(";");
				}
			}
			valueC.setStringValue(cValue.toString());
			valueC.setDisplayValue(cDisplayValue.toString());
			row.add(valueA);
			row.add(valueB);
			row.add(valueC);
		}
	}

	/**
	 * Copies a set's elements into a String array sized to the set; non-String elements make
	 * toArray throw ArrayStoreException.
	 */
	private String[] set2Array(Set set)
	{
		String[] ret = new String[set.size()];
		set.toArray(ret);
		return ret;
	}

	/**
	 * 实现doFilterGetAllRows函数，设置是否全量抓取数据
	 * 
	 * @param rows
	 *            要获取的行数
	 */
	public int doFilterGetAllRows(int rows)
	{
		// Both row-count hooks return the requested count unchanged.
		return rows;
	}

	/**
	 * 实现doFilterSetPageRows函数
	 * 
	 * @param rows
	 *            要获取的行数
	 */
	public int doFilterSetPageRows(int rows)
	{
		return rows;
	}

}
