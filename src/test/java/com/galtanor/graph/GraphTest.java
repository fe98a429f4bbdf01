package com.galtanor.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * 表关系图：最短路线、删去节点后的连通性、每个连通部分的最小生成树。
 */
public class GraphTest {

	/**
	 * One GraphNode per key, so both directions of a link and the Graph share the same node
	 * objects.
	 */
	private final Map<String, GraphNode> nodes = new HashMap<String, GraphNode>();

	private final List<Link> links = new ArrayList<Link>();

	// both directions, as TableLinksGraphBO adds them
	private void link(String src, String dest) {
		links.add(link(node(src), node(dest)));
		links.add(link(node(dest), node(src)));
	}

	private Link link(GraphNode src, GraphNode dest) {
		Link link = new Link();
		link.setSrcNode(src);
		link.setDestNode(dest);
		// "src-dest" shows which direction of the two links a route used.
		link.setLinkInfo(src.getKey() + "-" + dest.getKey());
		return link;
	}

	private GraphNode node(String key) {
		if (!nodes.containsKey(key)) {
			nodes.put(key, new GraphNode(key, null));
		}
		return nodes.get(key);
	}

	private static List<String> keys(Iterable<GraphNode> route) {
		List<String> rtn = new ArrayList<String>();
		for (GraphNode node : route) {
			rtn.add(node.getKey());
		}
		return rtn;
	}

	@Test
	public void shortestRouteFollowsLinksBetweenItsNodes() {
		// A-B-C-D and a shortcut A-E-D
		link("A", "B");
		link("B", "C");
		link("C", "D");
		link("A", "E");
		link("E", "D");
		Graph graph = new Graph(links);
		// getRoute gives the route from the node passed to the last execute.
		graph.execute(graph.getNodes().get("A"));

		List<GraphNode> route = graph.getRoute(graph.getNodes().get("D"));
		// A-E-D is two links against three for A-B-C-D.
		assertEquals(Arrays.asList("A", "E", "D"), keys(route));
		assertEquals("A-E", route.get(0).findLinkByDestination(route.get(1)).getLinkInfo());
		assertEquals("E-D", route.get(1).findLinkByDestination(route.get(2)).getLinkInfo());

		// X has no links; after execute runs again its route is empty, not null.
		graph.addAdditionalNode(Collections.singleton(new GraphNode("X", null)));
		graph.execute(graph.getNodes().get("A"));
		assertTrue(graph.getRoute(graph.getNodes().get("X")).isEmpty());
	}

	@Test
	public void removedNodeBreaksConnectionUntilPutBack() {
		link("A", "B");
		link("B", "C");
		Graph graph = new Graph(links);
		GraphNode b = graph.getNodes().get("B");
		graph.removeNode("B");
		assertFalse(graph.isConnected());
		// Putting the saved node back under its key is enough to join A and C again.
		graph.getNodes().put("B", b);
		assertTrue(graph.isConnected());
	}

	@Test
	public void spanningTreeCoversOnlyItsPartWithOneLinkPerAddedNode() {
		// a cycle A-B-C-A and a separate pair D-E
		link("A", "B");
		link("B", "C");
		link("C", "A");
		link("D", "E");
		Graph graph = new Graph(links);
		// Removing A from the clone leaves all five nodes in the original.
		Graph clone = (Graph) graph.clone();
		clone.removeNode("A");
		assertEquals(5, graph.getNodes().size());

		MiniSpanTree tree = graph.getMiniSpanTree(graph.getNodes().get("B"));
		assertEquals("B", tree.getRoot().getKey());
		assertEquals(new HashSet<String>(Arrays.asList("A", "B", "C")),
				new HashSet<String>(keys(tree.getAllNodes())));
		// Three nodes take two links; D and E cannot be reached from B, so they stay out.
		assertEquals(2, tree.getLinks().size());
		Set<String> reached = new HashSet<String>(Collections.singleton("B"));
		for (Link link : tree.getLinks()) {
			// each link joins one node already in the tree to a new one
			boolean srcIn = reached.contains(link.getSrcNode().getKey());
			assertTrue(srcIn != reached.contains(link.getDestNode().getKey()));
			reached.add(srcIn ? link.getDestNode().getKey() : link.getSrcNode().getKey());
		}
	}
}
