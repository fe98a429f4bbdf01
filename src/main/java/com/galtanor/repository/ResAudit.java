/*
 * Records one audit request for a resource: who asked and when, which resource and its type, who
 * audited it and when, the outcome status, the audit type and a remark, stored in t_resaudit. The
 * list queries return records newest first by request date: all of them, those with a given
 * status, or those for one resource that have not PASSED. Two bulk deletes clear records whose
 * request date falls in a range, one of them limited to a single audit type. Both deletes skip
 * records still WAITING.
 */
package com.galtanor.repository;

import com.galtanor.util.CatalogElementType;
import com.galtanor.util.ResAuditStatus;
import com.galtanor.util.ResAuditType;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * 资源的审核记录
 */
@Entity
@Table(name = "t_resaudit")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// Each list query sorts by reqDate descending, so the first element is the latest request;
		// getUnAuditResource keeps every status other than PASSED for the given resId. The deletes
		// use a half-open range, reqDate >= start and < end, so a start of midnight on one day and
		// an end of midnight on the next remove that day's records exactly once, and adjacent
		// ranges never delete a record twice.
		@NamedQuery(name = "ResAudit.getUnAuditResource", query = "from ResAudit a where a.resId = ? and a.status <> 'PASSED' order by a.reqDate desc"),
		@NamedQuery(name = "ResAudit.getAll", query = "from ResAudit a order by a.reqDate desc"),
		@NamedQuery(name = "ResAudit.getByStatus", query = "from ResAudit a where a.status = ? order by a.reqDate desc"),
		@NamedQuery(name = "ResAudit.delete", query = "delete from ResAudit where status <> 'WAITING' and reqDate >= ? and reqDate < ?"),
		@NamedQuery(name = "ResAudit.deleteByType", query = "delete from ResAudit where status <> 'WAITING' and reqDate >= ? and reqDate < ? and auditType = ?") })
public class ResAudit implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String reqUser;
	private String reqUserAlias;
	private String resId;
	private String resAlias;
	private CatalogElementType resType;
	private Date reqDate;
	private Date auditDate;
	private String auditUser;
	private String auditUserAlias;
	private ResAuditStatus status;
	private ResAuditType auditType;
	private String remark;

	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_requser")
	public String getReqUser() {
		return reqUser;
	}

	public void setReqUser(String reqUser) {
		this.reqUser = reqUser;
	}

	@Column(name = "c_requseralias")
	public String getReqUserAlias() {
		return reqUserAlias;
	}

	public void setReqUserAlias(String reqUserAlias) {
		this.reqUserAlias = reqUserAlias;
	}

	@Column(name = "c_resid")
	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	@Column(name = "c_resalias")
	public String getResAlias() {
		return resAlias;
	}

	public void setResAlias(String resAlias) {
		this.resAlias = resAlias;
	}

	// The resource type enum is persisted through Hibernate's EnumType, with the enum class and
	// column type passed as parameters; status and audit type use the same mapping.
	@Column(name = "c_restype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "com.galtanor.util.CatalogElementType"),
			@Parameter(name = "type", value = "12") })
	public CatalogElementType getResType() {
		return resType;
	}

	public void setResType(CatalogElementType resType) {
		this.resType = resType;
	}

	// Kept as a full timestamp, which the date-range deletes and the ordering of all three list
	// queries compare.
	@Column(name = "c_reqdate")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getReqDate() {
		return reqDate;
	}

	public void setReqDate(Date reqDate) {
		this.reqDate = reqDate;
	}

	@Column(name = "c_auditdate")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getAuditDate() {
		return auditDate;
	}

	public void setAuditDate(Date auditDate) {
		this.auditDate = auditDate;
	}

	@Column(name = "c_audituser")
	public String getAuditUser() {
		return auditUser;
	}

	public void setAuditUser(String auditUser) {
		this.auditUser = auditUser;
	}

	@Column(name = "c_audituseralias")
	public String getAuditUserAlias() {
		return auditUserAlias;
	}

	public void setAuditUserAlias(String auditUserAlias) {
		this.auditUserAlias = auditUserAlias;
	}

	// The named queries compare status with the texts 'PASSED' and 'WAITING', so the stored values
	// must be exactly those texts for the filters to apply.
	@Column(name = "c_status")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "com.galtanor.util.ResAuditStatus"),
			@Parameter(name = "type", value = "12") })
	public ResAuditStatus getStatus() {
		return status;
	}

	public void setStatus(ResAuditStatus status) {
		this.status = status;
	}

	@Column(name = "c_audittype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "com.galtanor.util.ResAuditType"),
			@Parameter(name = "type", value = "12") })
	public ResAuditType getAuditType() {
		return auditType;
	}

	public void setAuditType(ResAuditType auditType) {
		this.auditType = auditType;
	}

	@Column(name = "c_remark")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
