package com.galtanor.util;

/**
 * The Table join type enumeration
 *
 */
public enum TableLinkType {
	/**
	 * The constant names are mixed case, so valueOf needs this exact spelling.
	 */
	LeftJoin, RightJoin, InnerJoin, FullJoin;
}
