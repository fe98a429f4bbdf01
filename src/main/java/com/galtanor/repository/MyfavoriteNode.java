/*
 * Entity for one node in a user's favorites tree, stored in t_myfavorite. A node is either a
 * folder of type FAVORITE_TREENODE or an entry that points lazily at a ResourceTreeNode. Nodes
 * form a tree through parentNode, with childNodes as the inverse list. A user's root is the node
 * with that userid and no parent. Identity is by id alone, so a loaded instance and a Hibernate
 * proxy of the same row compare equal.
 */
package com.galtanor.repository;

import bof.catalogtree.ResourceTreeNode;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 用户收藏夹的节点：文件夹（FAVORITE_TREENODE）或指向资源树节点的收藏
 */
@Entity
@Table(name = "t_myfavorite")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		// getRootNode matches the user and a null parent, and the DAO reads it through a unique
		// lookup that expects one root per user. getSameAliasNodes binds type first and alias
		// second. getNodeByRealID compares the referenced resource node's id.
		@NamedQuery(name = "MyfavoriteNode.getRootNode", query = "from MyfavoriteNode n where n.userid = ? and n.parentNode is null"),
		@NamedQuery(name = "MyfavoriteNode.getSameAliasNodes", query = "from MyfavoriteNode n where n.type = ? and n.alias = ?"),
		@NamedQuery(name = "MyfavoriteNode.getNodeByRealID", query = "from MyfavoriteNode n where n.realNode.id = ?") })
public class MyfavoriteNode implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String alias;
	private String desc;
	private String type;
	private String userid;
	private int order;
	private MyfavoriteNode parentNode;
	private List<MyfavoriteNode> childNodes;
	private ResourceTreeNode realNode;
	private Date createdDate;
	private Date lastModifiedDate;

	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "c_alias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Column(name = "c_desc")
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 资源树节点的类型名称，文件夹为 FAVORITE_TREENODE
	 */
	@Column(name = "c_type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Column(name = "c_userid")
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * 子节点的排序方式
	 */
	@Column(name = "c_order")
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	// This is the owning side of the parent link. Setting a node's parent is what moves it in the
	// database; childNodes is only the mapped view.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_pid")
	public MyfavoriteNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(MyfavoriteNode parentNode) {
		this.parentNode = parentNode;
	}

	@OneToMany(mappedBy = "parentNode")
	public List<MyfavoriteNode> getChildNodes() {
		return childNodes;
	}

	public void setChildNodes(List<MyfavoriteNode> childNodes) {
		this.childNodes = childNodes;
	}

	/**
	 * 收藏的资源树节点，文件夹为 null
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_resid")
	public ResourceTreeNode getRealNode() {
		// Lazy, so reading the resource's own fields needs an open session.
		return realNode;
	}

	public void setRealNode(ResourceTreeNode realNode) {
		this.realNode = realNode;
	}

	// Stored with both date and time. Nothing in this class sets it, so callers fill in the
	// created and last-modified dates.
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

	@Override
	public boolean equals(Object obj) {
		// This node's id is read from the field, while the other node's id is read through
		// getId(), which a lazy proxy answers. While this id is null the method returns false for
		// every argument.
		return obj instanceof MyfavoriteNode && id != null && id.equals(((MyfavoriteNode) obj).getId());
	}

	@Override
	public int hashCode() {
		// The hash changes once an id is assigned, so give a node its id before putting it in a
		// hash-based set or map.
		return id == null ? 0 : id.hashCode();
	}
}
