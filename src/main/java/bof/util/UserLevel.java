package bof.util;

/**
 * The user level.
 * 
 *
 */
public enum UserLevel {

	/*
	 * The ADMIN Level
	 */
	ADMINS,
	
	/*
	 * The Group Admin Level.
	 */
	GROUPADMINS,
	
	/*
	 * The User level
	 */
	USER,

	/**
	 * The null.
	 */
	NULL
	
}
