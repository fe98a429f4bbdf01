/*
 * Holds an undirected graph with equal edge weights, keyed by node key, and answers breadth-first
 * queries on it. execute fills the predecessor maps and the reach order from one start node;
 * getRoute, isConnected and getMiniSpanTree read that state or run it again. Every traversal goes
 * through neighbour, which follows a link in both directions only while both of its ends are still
 * in the node map. That is why removeNode hides a node's links without touching the link list.
 * Results always belong to the last execute call, so a caller must run execute before getRoute.
 */
package com.galtanor.graph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 由边构成的图（边不论方向都可通行，权重相同）：求最短路线、连通性和最小生成树.
 * 删去的节点只从节点表中去掉，其边随之不再通行；把节点放回节点表即恢复.
 */
public class Graph implements Cloneable {

	/**
	 * Keyed by node key in insertion order. The first node object seen for a key is kept, and
	 * isConnected starts from the first entry.
	 */
	private Map<String, GraphNode> nodes = new LinkedHashMap<String, GraphNode>();

	private List<Link> links;

	private GraphNode start;

	/** 最短路线上每个节点的前一节点. */
	private Map<String, GraphNode> previous = new HashMap<String, GraphNode>();

	/** 最短路线上到达每个节点所经的边. */
	private Map<String, Link> previousLink = new HashMap<String, Link>();

	/** 上次 execute 到达节点的顺序. */
	private List<GraphNode> reached = new ArrayList<GraphNode>();

	public Graph(List<Link> links) {
		// The list is copied, so later changes to the caller's list do not change the edges. Only
		// the source node records each link, because traversal scans this list rather than
		// per-node links.
		this.links = new ArrayList<Link>(links);
		for (Link link : links) {
			if (!nodes.containsKey(link.getSrcNode().getKey())) {
				nodes.put(link.getSrcNode().getKey(), link.getSrcNode());
			}
			if (!nodes.containsKey(link.getDestNode().getKey())) {
				nodes.put(link.getDestNode().getKey(), link.getDestNode());
			}
			link.getSrcNode().addLink(link);
		}
	}

	/**
	 * 加入不在任何边上的节点；已有同 key 的节点时不加.
	 */
	public void addAdditionalNode(Set<GraphNode> additionalNodes) {
		for (GraphNode node : additionalNodes) {
			if (!nodes.containsKey(node.getKey())) {
				nodes.put(node.getKey(), node);
			}
		}
	}

	public Map<String, GraphNode> getNodes() {
		return nodes;
	}

	public void removeNode(String key) {
		nodes.remove(key);
	}

	/**
	 * 从 start 出发求到各节点的最短路线（广度优先），结果由 getRoute 取.
	 */
	public void execute(GraphNode start) {
		this.start = start;
		previous.clear();
		previousLink.clear();
		reached.clear();
		// The old results are cleared before this check, so a null or removed start leaves every
		// route empty.
		if (start == null || !nodes.containsKey(start.getKey())) {
			return;
		}
		GraphNode first = nodes.get(start.getKey());
		Deque<GraphNode> queue = new ArrayDeque<GraphNode>();
		queue.add(first);
		reached.add(first);
		// A null predecessor marks the start as visited and also ends the backward walk in
		// getRoute.
		previous.put(first.getKey(), null);
		while (!queue.isEmpty()) {
			GraphNode node = queue.poll();
			// Each dequeued node scans the whole link list, so one run costs about nodes times
			// links.
			for (Link link : links) {
				GraphNode next = neighbour(link, node);
				// Each node is queued once, at its first and therefore shortest distance from the
				// start.
				if (next != null && !previous.containsKey(next.getKey())) {
					previous.put(next.getKey(), node);
					previousLink.put(next.getKey(), link);
					reached.add(next);
					queue.add(next);
				}
			}
		}
	}

	/**
	 * 上次 execute 的起点到 end 的最短路线，起点在第0个；到不了时为空表.
	 */
	public List<GraphNode> getRoute(GraphNode end) {
		List<GraphNode> route = new ArrayList<GraphNode>();
		if (end == null || !previous.containsKey(end.getKey())) {
			return route;
		}
		// The walk uses the map's node instances, so the route holds those even when end is a
		// different object with the same key.
		GraphNode node = nodes.get(end.getKey());
		while (node != null) {
			route.add(node);
			node = previous.get(node.getKey());
		}
		Collections.reverse(route);
		return route;
	}

	/**
	 * 所有节点是否连成一片.
	 */
	public boolean isConnected() {
		if (nodes.size() <= 1) {
			return true;
		}
		// The previous start is run again afterwards so that later getRoute calls still use it. If
		// that start was null or has been removed, the results end up empty.
		GraphNode saved = start;
		execute(nodes.values().iterator().next());
		boolean rtn = reached.size() == nodes.size();
		execute(saved);
		return rtn;
	}

	/**
	 * root 所在连通部分的最小生成树.
	 */
	public MiniSpanTree getMiniSpanTree(GraphNode root) {
		execute(root);
		List<Link> treeLinks = new ArrayList<Link>();
		// With equal weights every spanning tree has nodes minus one links, so the breadth-first
		// tree is a minimum one. The root is skipped because no link reaches it. This call also
		// replaces the results of any earlier execute.
		for (GraphNode node : reached) {
			Link link = previousLink.get(node.getKey());
			if (link != null) {
				treeLinks.add(link);
			}
		}
		return new MiniSpanTree(root, new ArrayList<GraphNode>(reached), treeLinks);
	}

	@Override
	public Object clone() {
		// The constructor runs again over the same link objects, and addLink skips links a node
		// already holds. The copied node map keeps earlier removals. Nodes and links are shared
		// with this graph, and the clone starts with no route results.
		Graph rtn = new Graph(links);
		rtn.nodes = new LinkedHashMap<String, GraphNode>(nodes);
		return rtn;
	}

	// the node at the other end of the link, if the link touches node and both ends are in the graph
	private GraphNode neighbour(Link link, GraphNode node) {
		String src = link.getSrcNode().getKey();
		String dest = link.getDestNode().getKey();
		// Example: after removeNode("B"), a link between A and B yields null from both A and B.
		if (!nodes.containsKey(src) || !nodes.containsKey(dest)) {
			return null;
		}
		if (src.equals(node.getKey())) {
			return nodes.get(dest);
		}
		if (dest.equals(node.getKey())) {
			return nodes.get(src);
		}
		return null;
	}
}
