package com.galtanor.extension;

import com.galtanor.querydata.CellData;

import java.util.List;

/**
 * the interface of SDKGridData defines some special operations
 * 
 * 
 */
public interface ISDKGridData {

	public int getRowsCount();

	public int getColumnsCount();

	public List<List<CellData>> getData();

	/**
	 * Header texts of the grid, as plain strings.
	 */
	public List<String> getStringHeaders();

	public CellData get(int i, int j);
}
