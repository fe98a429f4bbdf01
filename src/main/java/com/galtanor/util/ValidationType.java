package com.galtanor.util;

/**
 * Validation Types for Password.
 * 
 * 
 * 
 */
public enum ValidationType {
	
	/**
	 * Validation type: MD5.
	 */
	MD5,
	
	/**
	 * Validation type: DES.
	 */
	DES, 
	
	/**
	 * Validation type: CLASS. 
	 */
	CLASS
}
