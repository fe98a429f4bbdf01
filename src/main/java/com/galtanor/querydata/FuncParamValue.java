/*
 * Builds a two-column parameter grid from rows of objects, with headers labelled value and
 * displayvalue.
 */
package com.galtanor.querydata;

import bof.user.IDepartment;

import java.util.ArrayList;
import java.util.List;

public class FuncParamValue extends GridData
{

	public FuncParamValue( ArrayList<List<Object>> dataList)
	{
		headers = null;

		stringHeaders = new ArrayList<String>();
		stringHeaders.add("value");
		stringHeaders.add("displayvalue");
		
		data = new ArrayList<List<CellData>>();
		for (int i = 0; i < dataList.size(); i++)
		{
			List<CellData> rowdata = new ArrayList<CellData>();
			List<Object> row = dataList.get(i);
			data.add(rowdata);
			for(int j=0;j<row.size();j++)
			{
				Object o = row.get(j);
				// Only IDepartment entries produce cells. Each one adds two identical cells, with
				// the department code as value and its name as display text. Other objects are
				// skipped, so a row holding one department yields exactly the two columns.
				if(o instanceof IDepartment)
				{
					CellData tmpCell = new CellData();
					IDepartment department = (IDepartment)o;
					tmpCell.setStringValue(department.getDepartmentCode());
					tmpCell.setDisplayValue(department.getName());
					rowdata.add(tmpCell);
					
					tmpCell = new CellData();
					tmpCell.setStringValue(department.getDepartmentCode());
					tmpCell.setDisplayValue(department.getName());
					rowdata.add(tmpCell);
				}
			}
		}
	}

}
