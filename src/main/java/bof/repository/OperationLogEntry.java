/*
 * Hibernate entity for one row of t_operationlog, holding the user name and alias, type, detail
 * and time. The mapping annotations sit on the getters, so Hibernate reads and writes through the
 * accessors. OperationLogModule's HQL refers to the class and its time property by these names.
 */
package bof.repository;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 一条操作日志（表 t_operationlog）。
 */
@Entity
@Table(name = "t_operationlog")
public class OperationLogEntry {

	private String id;

	private String userName;

	private String userAlias;

	private String type;

	private String detail;

	private Date time;

	/**
	 * No generator is declared, so the id must be set before saving; OperationLogModule assigns a
	 * UUID.
	 */
	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_username")
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name = "c_useralias")
	public String getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	@Column(name = "c_type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Column(name = "c_detail")
	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * TIMESTAMP keeps both date and time, which the range delete compares against.
	 */
	@Column(name = "c_time")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
