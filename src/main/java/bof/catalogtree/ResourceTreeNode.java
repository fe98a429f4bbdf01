/*
 * JPA entity for one resource tree node row. The parent column links nodes into a tree, and the
 * two named queries load the children of one node or all roots. The annotations sit on the
 * getters, so Hibernate reads and writes every column through the getter/setter pairs; each mapped
 * getter needs its setter. The permission column holds the XML that ResourcePermission parses.
 */
package bof.catalogtree;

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

import org.hibernate.annotations.Type;

/**
 * 资源树节点（表 t_restree）；c_extended 保存节点的自定义图标。
 */
@Entity
@Table(name = "t_restree")
@NamedQueries({
		// The single positional parameter is the parent id. Roots need a separate query because "=
		// ?" does not match a NULL column.
		@NamedQuery(name = "ResourceTreeNode.getChildren", query = "from ResourceTreeNode n where n.parentId = ?"),
		@NamedQuery(name = "ResourceTreeNode.getRoots", query = "from ResourceTreeNode n where n.parentId is null") })
public class ResourceTreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String alias;

	private String parentId;

	private String type;

	// Mapped to the primitive int, so the column must not hold NULL when a row is loaded.
	private int order;

	// Holds ResourcePermission XML text; an empty value is parsed as inherited with no items.
	private String permission;

	private String desc;

	private Date createdDate;

	private Date lastModifiedDate;

	// Stored as plain text rather than the ResourceStatus enum, so the column can hold any string.
	private String status;

	private String extended;

	@Id
	@Column(name = "c_resid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_resname")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_resalias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_pid")
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@Column(name = "c_restype")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Column(name = "c_order")
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	// Mapped through the custom Hibernate type bof.repository.StringClobType rather than a plain
	// string column.
	@Column(name = "c_perm")
	@Type(type = "bof.repository.StringClobType")
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	@Column(name = "c_resdesc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Column(name = "c_created")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	@Column(name = "c_lastmodified")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	@Column(name = "c_status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Column(name = "c_extended")
	@Type(type = "bof.repository.StringClobType")
	public String getExtended() {
		return extended;
	}

	public void setExtended(String extended) {
		this.extended = extended;
	}
}
