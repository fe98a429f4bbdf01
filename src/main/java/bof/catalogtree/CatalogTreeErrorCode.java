/*
 * Error codes for the catalog tree; each constant's string form is its human-readable message,
 * which BOFException uses as its short message.
 */
package bof.catalogtree;

import bof.IErrorCode;

/**
 * 资源树的错误码。
 */
public enum CatalogTreeErrorCode implements IErrorCode {

	NO_PERMISSION("没有访问该资源的权限"),
	ELEMENT_NOT_FOUND("资源不存在"),
	EXPORT_ERROR("导出资源出错"),
	IMPORT_ERROR("导入资源出错");

	private final String message;

	private CatalogTreeErrorCode(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
