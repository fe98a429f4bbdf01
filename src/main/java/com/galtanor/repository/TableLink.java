/*
 * Describes a join between two physical tables: the source and destination tables, the field on
 * each side, a link type and an expression, stored in t_tablelink. All four table and field
 * references load eagerly with the link. The named queries find links that touch a table at either
 * end, a data source's links by their source table, and the link for a pair in either direction. A
 * bulk delete removes every link whose source table belongs to a data source, and TableLinkDAO
 * runs all four queries. Equality and hashing depend only on the id.
 */
package com.galtanor.repository;

import com.galtanor.util.TableLinkType;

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
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * 数据源内两个物理表之间的关联（不分方向，一对表至多一个）
 */
@Entity
@Table(name = "t_tablelink")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// getExistLink binds its arguments as (a, b, a, b), so the second clause tests dest = a
		// and src = b; a stored link from A to B is found by a lookup for (A, B) and by one for
		// (B, A). getByDataSource and deleteByDataSource look only at the source table's data
		// source.
		@NamedQuery(name = "TableLink.getByTable", query = "from TableLink l where l.srcTable.id = ? or l.destTable.id = ?"),
		@NamedQuery(name = "TableLink.getByDataSource", query = "from TableLink l where l.srcTable.dataSource.id = ?"),
		@NamedQuery(name = "TableLink.getExistLink", query = "from TableLink l where (l.srcTable.id = ? and l.destTable.id = ?)"
				+ " or (l.destTable.id = ? and l.srcTable.id = ?)"),
		@NamedQuery(name = "TableLink.deleteByDataSource", query = "delete from TableLink where srcTable.id in"
				+ " (select t.id from BasicTable t where t.dataSource.id = ?)") })
public class TableLink implements ITableLink, Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private BasicTable srcTable;
	private BasicField srcField;
	private BasicTable destTable;
	private BasicField destField;
	private TableLinkType linkType;
	private String expression;

	@Id
	@Column(name = "c_tablelinkid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// Eager fetch means that loading a link also loads both tables and both fields, so they can be
	// read after the session closes.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "c_srctableid")
	public BasicTable getSrcTable() {
		return srcTable;
	}

	public void setSrcTable(BasicTable srcTable) {
		this.srcTable = srcTable;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "c_srcfieldid")
	public BasicField getSrcField() {
		return srcField;
	}

	public void setSrcField(BasicField srcField) {
		this.srcField = srcField;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "c_desttableid")
	public BasicTable getDestTable() {
		return destTable;
	}

	public void setDestTable(BasicTable destTable) {
		this.destTable = destTable;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "c_destfieldid")
	public BasicField getDestField() {
		return destField;
	}

	public void setDestField(BasicField destField) {
		this.destField = destField;
	}

	@Column(name = "c_linktype")
	@Type(type = "org.hibernate.type.EnumType", parameters = {
			@Parameter(name = "enumClass", value = "com.galtanor.util.TableLinkType"),
			@Parameter(name = "type", value = "12") })
	public TableLinkType getLinkType() {
		return linkType;
	}

	public void setLinkType(TableLinkType linkType) {
		this.linkType = linkType;
	}

	@Column(name = "c_expression")
	@Type(type = "bof.repository.StringClobType")
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public boolean equals(Object obj) {
		// Two links are equal only when both carry the same non-null id; a link with a null id
		// equals no object, itself included.
		return obj instanceof TableLink && id != null && id.equals(((TableLink) obj).getId());
	}

	@Override
	public int hashCode() {
		// Kept in line with equals: a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
