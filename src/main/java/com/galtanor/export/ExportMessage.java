/*
 * Names the steps of an export; each constant prints as the message looked up under its own name.
 */
package com.galtanor.export;

import bof.util.MessageHelper;

/**
 * 导出消息
 * 
 *
 */
public enum ExportMessage {
	/**
	 * 执行报表
	 */
	EXECUTE_REPORT,
	/**
	 * 获取表格数据
	 */
	GET_GRID_DATA,
	/**
	 * 加入文件
	 */
	ADD_TO_FILE,
	/**
	 * 合并单元格
	 */
	MERGE_REGION,
	/**
	 * 下载文件
	 */
	DOWNLOAD_FILE;
	
	@Override
	public String toString(){
		return helper.getMessage(this.name());
	}
	
	private static final MessageHelper helper = MessageHelper.getInstance(ExportMessage.class);
}
