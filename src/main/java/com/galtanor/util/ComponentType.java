package com.galtanor.util;

/**
 * 参数在参数面板中的输入控件
 */
public enum ComponentType {
	/** 文本框 */
	TEXTINPUT,
	/** 下拉框 */
	COMBOBOX,
	/** 下拉树 */
	DROPDOWNTREE,
	/** 列表对话框 */
	LISTDIALOG,
	/** 树对话框 */
	TREEDIALOG,
	/** 日期时间 */
	DATETIMEPICK,
	/** 报表日期 */
	REPORTDATEPICK,
	/** 频度日期 */
	FREQDATEPICK
}
