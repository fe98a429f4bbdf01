/*
 * Carries six independent boolean permission flags for business views, each read and written
 * through a plain getter and setter with no checks or links between flags. Because the fields are
 * primitive booleans, a new model grants nothing until a setter turns a flag on, and no flag can
 * be null.
 */
package com.galtanor.client.businessview;

/**
 * 权限的模型类
 */
public class BizViewPermissionModel {

	private boolean textQuery; // 文本查询
	private boolean rawSqlQuery; // 自定义SQL查询
	private boolean bizViewManager; // 视图管理
	private boolean procQuery; // 存储过程查询
	private boolean read; // 读权限
	private boolean write; // 写权限
	
	public boolean isBizViewManager() {
		return bizViewManager;
	}
	
	public void setBizViewManager(boolean bizViewManager) {
		this.bizViewManager = bizViewManager;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isTextQuery() {
		return textQuery;
	}

	public void setTextQuery(boolean textQuery) {
		this.textQuery = textQuery;
	}

	public boolean isRawSqlQuery() {
		return rawSqlQuery;
	}

	public void setRawSqlQuery(boolean rawSqlQuery) {
		this.rawSqlQuery = rawSqlQuery;
	}

	public boolean isWrite() {
		return write;
	}

	public void setWrite(boolean write) {
		this.write = write;
	}

	public boolean isProcQuery() {
		return procQuery;
	}

	public void setProcQuery(boolean procQuery) {
		this.procQuery = procQuery;
	}
	
}
