/*
 * Each constant fixes the MIME type and the file extension that are used when an export in that
 * format is downloaded.
 */
package com.galtanor.util;

/**
 * 报表导出的格式，及下载时的内容类型和文件扩展名。
 */
public enum ExportType {

	CSV("text/csv", "csv"),

	EXCEL("application/vnd.ms-excel", "xls"),

	TXT("text/plain", "txt"),

	MHT("message/rfc822", "mht");

	private final String contentType;

	private final String extension;

	private ExportType(String contentType, String extension) {
		this.contentType = contentType;
		this.extension = extension;
	}

	public String getContentType() {
		return contentType;
	}

	public String getExtension() {
		return extension;
	}
}
