package com.galtanor.util;

/**
 * How far a permission reaches below an item, beyond itself.
 */
public enum PermissionDescendType {
	NONE,			// 本身
	FOLDER_FILE,	// 本身、文件夹下、文件夹下文件
	FOLDER_ONLY,	// 本身、文件夹下
	FILE_ONLY;		// 本身、文件夹下文件
}
