/*
 * Audit statuses with display text. getMsg falls back to the constant name, and getDetail joins
 * the two as NAME:text.
 */
package com.galtanor.util;

public enum ResAuditStatus {
	WAITING("等待审核"), PASSED("审核通过"), NOPASS("审核不通过");
	
	private final String msg;
	ResAuditStatus() {
		this.msg = null;
	}
	ResAuditStatus(String msg) {
		this.msg = msg;
	}
	
	public String getMsg() {
		return msg == null ? name() : msg;
	}
	
	public String getDetail() {
		return name() + (msg == null ? "" : (":" + msg));
	}
}
