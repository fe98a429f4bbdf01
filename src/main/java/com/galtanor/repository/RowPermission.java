/*
 * Holds a row-level permission for one physical table: a filter expression, a definition of whom
 * it applies to, a priority and an applicability flag, stored in t_rowpermission. The table is a
 * lazy many-to-one reference. The named queries reach through it to select permissions by table
 * id, by data source id with or without a schema, or by a like pattern on the expression;
 * RowPermissionDAO runs them.
 */
package com.galtanor.repository;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

/**
 * 物理表的行权限
 */
@Entity
@Table(name = "t_rowpermission")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		@NamedQuery(name = "RowPermission.findObjectsByTableID", query = "from RowPermission r where r.table.id = ?"),
		@NamedQuery(name = "RowPermission.getByDataSourceId", query = "from RowPermission r where r.table.dataSource.id = ? and r.table.schema = ?"),
		@NamedQuery(name = "RowPermission.findObjectsByExpressionKey", query = "from RowPermission r where r.expression like ?"),
		@NamedQuery(name = "RowPermission.findObjectsByDsID", query = "from RowPermission r where r.table.dataSource.id = ?") })
public class RowPermission implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private BasicTable table;
	private String expression;
	private String applyRangeDefine;
	private int priority;
	private int isApplicable;

	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// Loaded lazily: paths such as r.table.dataSource.id in the queries are resolved by the
	// database join, while calling getTable() on a detached instance may need the session still
	// open.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_btableid")
	public BasicTable getTable() {
		return table;
	}

	public void setTable(BasicTable table) {
		this.table = table;
	}

	@Column(name = "c_expression")
	@Type(type = "bof.repository.StringClobType")
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * 适用范围（用户、角色、组）的定义
	 */
	@Column(name = "c_applyrange")
	@Type(type = "bof.repository.StringClobType")
	public String getApplyRangeDefine() {
		return applyRangeDefine;
	}

	public void setApplyRangeDefine(String applyRangeDefine) {
		this.applyRangeDefine = applyRangeDefine;
	}

	// Priority and the applicability flag are primitive ints, so an instance built without setting
	// them holds 0.
	@Column(name = "c_priority")
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Column(name = "c_isapplicable")
	public int getIsApplicable() {
		return isApplicable;
	}

	public void setIsApplicable(int isApplicable) {
		this.isApplicable = isApplicable;
	}
}
