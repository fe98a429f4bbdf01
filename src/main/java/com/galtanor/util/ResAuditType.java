/*
 * Audit resource types, query or import. getMsg returns each type's text, and getDetail prefixes
 * it with the name.
 */
package com.galtanor.util;

public enum ResAuditType {
	QUERY("查询资源"), IMPORT("导入资源");
	
	private final String msg;
	ResAuditType() {
		this.msg = null;
	}
	ResAuditType(String msg) {
		this.msg = msg;
	}
	
	public String getMsg() {
		return msg == null ? name() : msg;
	}
	
	public String getDetail() {
		return name() + (msg == null ? "" : (":" + msg));
	}
}
