package com.galtanor.util;

/**
 * Indicates the type which users searched
 *
 */
public enum SearchType {
	QUERYBROWSER,//general query
	QUERYDESIGNER,//advanced query
	SYSTEMMANAGER//system manager
}
