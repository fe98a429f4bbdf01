/*
 * Result holder for Graph.getMiniSpanTree. The package-private constructor stores the given lists
 * as they are, and the getters hand back those same lists in breadth-first order.
 */
package com.galtanor.graph;

import java.util.Collection;
import java.util.List;

/**
 * 图中一个连通部分的最小生成树（各边权重相同）：节点按从根出发的广度优先顺序，每条边把一个新节点接到树上.
 */
public class MiniSpanTree {

	private GraphNode root;

	private List<GraphNode> nodes;

	private List<Link> links;

	MiniSpanTree(GraphNode root, List<GraphNode> nodes, List<Link> links) {
		this.root = root;
		this.nodes = nodes;
		this.links = links;
	}

	public GraphNode getRoot() {
		return root;
	}

	public Collection<GraphNode> getAllNodes() {
		return nodes;
	}

	/**
	 * 树的边，顺序与节点加入树的顺序相同.
	 */
	public List<Link> getLinks() {
		return links;
	}
}
