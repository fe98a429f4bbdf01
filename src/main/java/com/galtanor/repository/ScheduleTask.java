/*
 * Persists a scheduled task in t_scheduletask with a name, alias, status, a definition held in a
 * large text column, a description and the next run time. It is an editable resource cached
 * read-write in the POJO region. Deleting it through ScheduleTaskDAO also removes it from the
 * scheduler.
 */
package com.galtanor.repository;

import bof.repository.IEditableResource;

import com.galtanor.util.ScheduleTaskStatus;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * 定时任务（ScheduleTaskDefine 继承它）
 */
@Entity
@Table(name = "t_scheduletask")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class ScheduleTask implements IEditableResource {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String alias;
	private ScheduleTaskStatus status;
	private String define;
	private String desc;
	private Date nextRunTime;

	/**
	 * This id is also the key that ScheduleTaskDAO passes to the scheduler on delete.
	 */
	@Id
	@Column(name = "c_scheduletaskid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_scheduletaskname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_scheduletaskalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Status goes through Hibernate's EnumType, with the enum class and column type given as
	 * parameters.
	 */
	@Column(name = "c_scheduletaskstatus")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "com.galtanor.util.ScheduleTaskStatus"),
			@Parameter(name = "type", value = "12") })
	public ScheduleTaskStatus getStatus() {
		return status;
	}

	public void setStatus(ScheduleTaskStatus status) {
		this.status = status;
	}

	/**
	 * 任务的定义（JSON）
	 */
	@Column(name = "c_scheduletaskdefine")
	@Type(type = "bof.repository.StringClobType")
	public String getDefine() {
		return define;
	}

	public void setDefine(String define) {
		this.define = define;
	}

	@Column(name = "c_scheduletaskdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Stored as a full timestamp, so the time of day is kept along with the date.
	 */
	@Column(name = "c_nextruntime")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getNextRunTime() {
		return nextRunTime;
	}

	public void setNextRunTime(Date nextRunTime) {
		this.nextRunTime = nextRunTime;
	}
}
