/*
 * Grid filter that, for one report name, turns three-column rows (A, B, number) into a cross table
 * with one row per distinct A. accept picks the report by a case-insensitive name match. doFilter
 * then reads all rows, replaces the grid's data in place and packs every B value of a row into one
 * text cell. Both row-count hooks return 0.
 */
package com.galtanor.querydata;

import bof.util.ValueType;

import com.galtanor.extension.ISDKGridData;
import com.galtanor.extension.ISDKGridDataFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 实现一个Filter类
 * 
 * 
 */
public class CrossTableDataFilter implements ISDKGridDataFilter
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
		if (reportName != null && "月度余额分析报表1".equalsIgnoreCase(reportName))
		{
			return true;
		}
		return false;
	}

	/**
	 * 实现doFilter函数，可以修改数据集结果
	 * 
	 * @param gridData
	 *            表格数据对象
	 */
	public void doFilter(ISDKGridData gridData)
	{
		// Grids without exactly three columns are left unchanged.
		if(gridData.getColumnsCount()!=3)
			return ;
		//记录三列的值
		Set<String> dimA = new HashSet<String>();
		Set<String> dimB = new HashSet<String>();
		// Local holder for one source row. Equality compares only the concatenated A and B display
		// values, so a probe with a null type and value can find a stored cell.
		class GridCell
		{
			String dimAValue;
			String dimBValue;
			Number value;
			ValueType valueType;
			String getKey()
			{
				return dimAValue+dimBValue;
			}
			GridCell( String dimA,String dimB,ValueType type,Number value )
			{
				dimAValue = dimA;
				dimBValue = dimB;
				this.value = value;
				valueType = type;
			}
			public boolean equals(Object obj)
			{
				if(obj instanceof GridCell) 
				{
					GridCell another = (GridCell)obj;
					return another.getKey().equals(this.getKey());
				} 
				else return false;
			}
		}
		Set<GridCell> values = new HashSet<GridCell>();
		List<GridCell> listValues = new ArrayList<GridCell>();
		// Only INTEGER or DOUBLE cells in column 2 add a value. Rows of other types still add
		// their A and B values, so they show up as empty slots.
		for(int i=0;i<gridData.getRowsCount();i++)
		{
			String dimAValue = gridData.get(i, 0).getDisplayValue();
			String dimBValue = gridData.get(i, 1).getDisplayValue();
			dimA.add(dimAValue);
			dimB.add(dimBValue);
			CellData cell = gridData.get(i, 2);
			if(cell.getType()==ValueType.INTEGER)
			{
				values.add(new GridCell(dimAValue,dimBValue,ValueType.INTEGER,cell.getIntValue()));
			}
			else if(cell.getType()==ValueType.DOUBLE)
			{
				values.add(new GridCell(dimAValue,dimBValue,ValueType.DOUBLE,cell.getDoubleValue()));
			}
		}
		listValues.addAll(values);
		// The source rows are cleared only after all values are collected, because they are read
		// through gridData.get.
		gridData.getData().clear();
		String[] sDimA = dimA.toArray(new String[dimA.size()]);
		String[] sDimB = dimB.toArray(new String[dimB.size()]);
		// Rows and B entries follow HashSet iteration order, which is not fixed. Source rows (N,
		// Jan, 5), (N, Feb, 7) and (S, Jan, 3) give N with "Jan:5;Feb:7;" and S with "Jan:3;Feb:;"
		// when Jan iterates first.
		for(int i=0;i<sDimA.length;i++)
		{
			List<CellData> row = new ArrayList<CellData>();
			gridData.getData().add(row);
			CellData valueA = new CellData();
			valueA.setStringValue(sDimA[i]);
			CellData valueB = new CellData();
			valueB.setStringValue("");
			CellData valueC = new CellData();
			StringBuffer c = new StringBuffer();
			for(int j=0;j<sDimB.length;j++)
			{
				c.append(sDimB[j]).append(":");
				GridCell tmpCell = new GridCell(sDimA[i],sDimB[j],null,null);
				int index = listValues.indexOf(tmpCell);
				if(index>=0)
				{
					c.append(listValues.get(index).value).append(";");
				}
				else
				{
					c.append(";");
				}
			}
			// The new cells get string values only; no display value is set on them.
			valueC.setStringValue(c.toString());
			row.add(valueA);
			row.add(valueB);
			row.add(valueC);
		}
	}
	/**
	 * 实现doFilterGetAllRows函数，设置是否全量抓取数据
	 * @param rows 要获取的行数
	 */
	public int doFilterGetAllRows(int rows)
	{
		return 0;
	}
	/**
	 * 实现doFilterSetPageRows函数
	 * @param rows 要获取的行数
	 */
	public int doFilterSetPageRows(int rows)
	{
		return 0;
	}
}
