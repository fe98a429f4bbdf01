/*
 * Looks up favorites nodes by owner, by type and alias, and by referenced resource, through
 * MyfavoriteNode's named queries.
 */
package com.galtanor.repository;

import bof.oltp.GaltaNorModule;
import bof.repository.AbstractDAO;

import java.util.List;

/**
 * 收藏夹节点的数据访问
 */
public class MyfavoriteNodeDAO extends AbstractDAO<MyfavoriteNode, String> {

	MyfavoriteNodeDAO() {
		super(GaltaNorModule.getInstance().getDaoModule());
	}

	/**
	 * 用户收藏夹的根节点，还没有时返回 null
	 */
	public MyfavoriteNode getRootNode(String userId) {
		return (MyfavoriteNode) findByNamedQueryUnique("MyfavoriteNode.getRootNode", new Object[] { userId });
	}

	@SuppressWarnings("unchecked")
	public List<MyfavoriteNode> getSameAliasNodes(String type, String alias) {
		// The argument order must match the query: type binds the first '?' and alias the second.
		return findByNamedQuery("MyfavoriteNode.getSameAliasNodes", new Object[] { type, alias });
	}

	/**
	 * 收藏了某个资源树节点的各节点
	 */
	@SuppressWarnings("unchecked")
	public List<MyfavoriteNode> getNodeByRealID(String resId) {
		// Can return several nodes, one for each favorites entry that points at the resource.
		return findByNamedQuery("MyfavoriteNode.getNodeByRealID", new Object[] { resId });
	}
}
