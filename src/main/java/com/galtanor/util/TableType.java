package com.galtanor.util;

/**
 * The Table Type.
 * 
 *
 */
public enum TableType {
	
	/**
	 * The basic table.
	 */
	BASIC_TABLE,
	
	/**
	 * The table is a business view.
	 */
	BUSINESS_VIEW
	
}
