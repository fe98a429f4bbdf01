/*
 * Data access object for ResourceTreeNode rows, built on AbstractDAO and reached through a static
 * instance.
 */
package bof.catalogtree;

import java.util.List;

import bof.repository.AbstractDAO;
import bof.repository.IDAOModule;

/**
 * 资源树节点的数据访问；由资源树模块激活时创建。
 */
public class ResourceTreeNodeDAO extends AbstractDAO<ResourceTreeNode, String> {

	/**
	 * Stays null until setInstance is called, so getInstance returns null before that.
	 */
	private static ResourceTreeNodeDAO instance;

	public ResourceTreeNodeDAO(IDAOModule daoModule) {
		super(daoModule);
	}

	public static ResourceTreeNodeDAO getInstance() {
		return instance;
	}

	static void setInstance(ResourceTreeNodeDAO dao) {
		instance = dao;
	}

	@SuppressWarnings("unchecked")
	public List<ResourceTreeNode> getChildren(String parentId) {
		// Uses the named query from ResourceTreeNode; a null parentId matches no rows, so getRoots
		// is needed for top-level nodes.
		return findByNamedQuery("ResourceTreeNode.getChildren", new Object[] { parentId });
	}

	@SuppressWarnings("unchecked")
	public List<ResourceTreeNode> getRoots() {
		// The roots query has no parameters, so null is passed for the parameter array.
		return findByNamedQuery("ResourceTreeNode.getRoots", null);
	}
}
