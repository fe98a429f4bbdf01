package com.galtanor.util;

/**
 * Indicate the way the read data need to be dispatch.
 * 
 *
 */
public enum WayOfDispatch {

	/**
	 * Display the report online.
	 */
	ONLINE,
	
	/**
	 * Send the report to the owner's email.
	 */
	EMAIL,
	
	/**
	 * Save the report to file system.
	 */
	FILESYSTEM
}
