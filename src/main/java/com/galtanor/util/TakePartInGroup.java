package com.galtanor.util;

/**
 * Indicate whether the user needs to take Part In Group or not..
 * 
 *
 */
public enum TakePartInGroup {

	/**
	 * The user need take part in the group.
	 */
	YES,
	
	/**
	 * the user do not need take part in the group.
	 */
	NO,
	
	/**
	 * the system need check the group property to decide whether to take part in the group or not.
	 */
	AUTO
}
