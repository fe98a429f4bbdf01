/*
 * Builds a two-column parameter grid from JSON text holding an array of arrays, with headers
 * labelled value and displayvalue.
 */
package com.galtanor.querydata;

import bof.net.sf.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class ConstParamValue extends GridData
{

	public ConstParamValue(String jsonConst)
	{
		headers = null;

		stringHeaders = new ArrayList<String>();
		stringHeaders.add("value");
		stringHeaders.add("displayvalue");
		
		data = new ArrayList<List<CellData>>();
		// Each inner array becomes a row, and each element becomes one cell whose value and
		// display text are the same string; [["a","b"]] gives one row of two cells.
		JSONArray json = new JSONArray(jsonConst);
		for (int i = 0; i < json.length(); i++)
		{
			JSONArray row = json.getJSONArray(i);
			List<CellData> rowdata = new ArrayList<CellData>();
			data.add(rowdata);
			for(int j=0;j<row.length();j++)
			{
				CellData tmpCell = new CellData();
				tmpCell.setStringValue(row.getString(j));
				tmpCell.setDisplayValue(row.getString(j));
				rowdata.add(tmpCell);
			}
		}
	}

}
