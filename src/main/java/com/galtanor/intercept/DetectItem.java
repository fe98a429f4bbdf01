/*
 * Mutable bean for one detect setting. Every field is a String, each getter returns what its
 * setter stored, and nothing is checked or converted. The no-argument constructor leaves all
 * fields null. The two-argument constructor sets only name and flag, so the database, query, desc
 * and tipInfo fields stay null until their setters run.
 */
package com.galtanor.intercept;

/**
 * 一项侦测设置（t_detect 的一行）。
 */
public class DetectItem {

	private String name;

	private String flag;

	private String dbserver;

	private String dbtype;

	private String dbname;

	private String dbuser;

	private String dbpass;

	private String querysql;

	private String desc;

	private String tipInfo;

	public DetectItem() {
	}

	public DetectItem(String name, String flag) {
		this.name = name;
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getDbserver() {
		return dbserver;
	}

	public void setDbserver(String dbserver) {
		this.dbserver = dbserver;
	}

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	public String getDbname() {
		return dbname;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	public String getDbuser() {
		return dbuser;
	}

	public void setDbuser(String dbuser) {
		this.dbuser = dbuser;
	}

	public String getDbpass() {
		return dbpass;
	}

	public void setDbpass(String dbpass) {
		this.dbpass = dbpass;
	}

	public String getQuerysql() {
		return querysql;
	}

	public void setQuerysql(String querysql) {
		this.querysql = querysql;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTipInfo() {
		return tipInfo;
	}

	public void setTipInfo(String tipInfo) {
		this.tipInfo = tipInfo;
	}
}
