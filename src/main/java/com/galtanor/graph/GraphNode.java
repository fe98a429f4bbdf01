/*
 * Identifies a node by its key alone, which drives equals, hashCode and the map lookups in Graph,
 * and keeps the links that start at this node.
 */
package com.galtanor.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * 图的节点：以 key（如表ID）标识，记着从它出发的边.
 */
public class GraphNode {

	private String key;

	private Object data;

	private List<Link> links = new ArrayList<Link>();

	public GraphNode(String key, Object data) {
		this.key = key;
		this.data = data;
	}

	public String getKey() {
		return key;
	}

	/**
	 * 从本节点出发、指向 dest 的边；没有时为 null.
	 */
	public Link findLinkByDestination(GraphNode dest) {
		// Destination keys are compared, so only outgoing links can match, and the first match is
		// returned.
		for (Link link : links) {
			if (link.getDestNode().getKey().equals(dest.getKey())) {
				return link;
			}
		}
		return null;
	}

	void addLink(Link link) {
		// Link does not override equals, so this check compares identity and skips only the same
		// object added twice.
		if (!links.contains(link)) {
			links.add(link);
		}
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof GraphNode) && key.equals(((GraphNode) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
