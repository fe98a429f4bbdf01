/*
 * Works out which tables and table relations are needed to join the tables of a chosen set of
 * fields. Callers must call setAllRelations and setRelatedField before execute, because execute
 * reads directRelatedTableIDs, which stays null until setRelatedField runs. execute turns every
 * relation into an undirected graph and walks the route between each pair of directly used tables.
 * It gathers the links on those routes and the tables they touch, then prunes pass-through tables
 * that are not needed to keep the result connected. getMiniSpanTrees and the getters read what the
 * last execute left behind.
 */
package com.galtanor.metadata;

import com.galtanor.graph.Graph;
import com.galtanor.graph.GraphNode;
import com.galtanor.graph.Link;
import com.galtanor.graph.MiniSpanTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TableLinksGraphBO {
	List<AbstractLinkBO> allRelations = new ArrayList<>();
	HashSet<AbstractFieldBO> fields = new HashSet<>();
	// tables related to the selected fields
	HashSet<String> directRelatedTableIDs;
	/**
	 * Tables touched by the chosen routes, plus any direct ID that has no graph node;
	 * optimizeGraph later drops the pass-through ones not needed for connectivity.
	 */
	HashSet<String> indirectRelatedTableIDs = new HashSet<>();
	HashSet<AbstractLinkBO> relatedRelations = new HashSet<>();
	/**
	 * Links along the chosen routes, often in both directions, since each pair of direct tables is
	 * walked both ways; execute replaces it with the pruned list.
	 */
	List<Link> relatedLinks = new ArrayList<>();

	/**
	 * Cache of one node per direct table, built lazily by getDirectedNodes.
	 */
	Set<GraphNode> directedNodes;

	public void setAllRelations(List<AbstractLinkBO> relations) {
		allRelations = relations;
	}

	public void setRelatedField(HashSet<AbstractFieldBO> fields) {
		this.fields = fields;
		directRelatedTableIDs = new HashSet<>();
		for (AbstractFieldBO tmpField : fields) {
			directRelatedTableIDs.addAll(tmpField.getTableIDs());
		}
		// Clears the cached nodes so getDirectedNodes rebuilds them from the new table IDs.
		directedNodes = null;
	}

	private Set<GraphNode> getDirectedNodes() {
		if (directedNodes == null) {
			directedNodes = new HashSet<>();
			for (String tmpTableId : directRelatedTableIDs) {
				GraphNode graphNode = new GraphNode(tmpTableId, null);
				directedNodes.add(graphNode);
			}
		}
		return directedNodes;
	}

	public void execute() {
		ArrayList<Link> links = new ArrayList<>();
		relatedLinks.clear();
		indirectRelatedTableIDs.clear();

		HashMap<String, GraphNode> createdNodes = new HashMap<>();
		for (AbstractLinkBO tmpRelation : allRelations) {
			// Each relation becomes two links, one per direction, which share the same node
			// objects per table ID and the same relation as link info, so routes can be walked
			// either way.
			Link link = new Link();

			GraphNode srcNode;
			if (createdNodes.containsKey(tmpRelation.getSrcTableID())) {
				srcNode = createdNodes.get(tmpRelation.getSrcTableID());
			} else {
				srcNode = new GraphNode(tmpRelation.getSrcTableID(), null);
				createdNodes.put(srcNode.getKey(), srcNode);
			}
			GraphNode destNode;
			if (createdNodes.containsKey(tmpRelation.getDestTableID())) {
				destNode = createdNodes.get(tmpRelation.getDestTableID());
			} else {
				destNode = new GraphNode(tmpRelation.getDestTableID(), null);
				createdNodes.put(destNode.getKey(), destNode);
			}

			link.setSrcNode(srcNode);
			link.setDestNode(destNode);
			link.setLinkInfo(tmpRelation);
			links.add(link);

			link = new Link();
			link.setSrcNode(destNode);
			link.setDestNode(srcNode);
			link.setLinkInfo(tmpRelation);
			links.add(link);
		}

		Graph graph = new Graph(links);
		/*
		 * the nodes in directRelatedTableIDs should be in the graph. Add them
		 * separately, in case they are not involved in any "relation".
		 */
		graph.addAdditionalNode(getDirectedNodes());
		// Walks every ordered pair of direct tables; e.g. direct A and C with relations A-B and
		// B-C give the route A, B, C, which adds the links A to B and B to C and the tables A, B
		// and C.
		for (String startID : directRelatedTableIDs) {
			GraphNode start = (GraphNode) graph.getNodes().get(startID);
			/*
			 * the fields may include a virtual field, its table ID does not
			 * exist a table
			 */
			if (start == null) {
				indirectRelatedTableIDs.add(startID);
				continue;
			}

			// Prepares routes from this start node for getRoute below, so it has to run again for
			// each new start.
			graph.execute(start);
			for (String endID : directRelatedTableIDs) {
				if (startID.equals(endID)) {
					continue;
				}
				GraphNode end = (GraphNode) graph.getNodes().get(endID);
				// shortest path from startID to endID
				List<GraphNode> tmpRoute = graph.getRoute(end);
				// Follows the route hop by hop, taking the current node's outgoing link that
				// points to the next node.
				GraphNode tmpNode = start;
				for (int i = 1; i < tmpRoute.size(); i++) {
					// index = 0, the start node
					Link tmpLink = tmpNode.findLinkByDestination(tmpRoute
							.get(i));
					relatedLinks.add(tmpLink);
					indirectRelatedTableIDs
							.add(((AbstractLinkBO) tmpLink.getLinkInfo())
									.getSrcTableID());
					indirectRelatedTableIDs
							.add(((AbstractLinkBO) tmpLink.getLinkInfo())
									.getDestTableID());
					tmpNode = tmpRoute.get(i);
				}
			}
		}

		// In the example B cannot be pruned, because removing it separates A from C, so the
		// relations A-B and B-C are kept.
		relatedLinks = optimizeGraph(relatedLinks);
		// Both directed links of one relation carry the same link info object, so the set holds
		// that relation once.
		relatedRelations.clear();
		for (int i = 0; i < relatedLinks.size(); i++) {
			Link tmpLink = relatedLinks.get(i);
			relatedRelations.add((AbstractLinkBO) tmpLink.getLinkInfo());
		}
	}

	// removes indirect nodes whose removal keeps the graph of relatedLinks connected
	public List<Link> optimizeGraph(List<Link> relatedLinks) {
		// Works on and returns the list passed in; execute passes the field itself.
		Graph tmpGraph = new Graph(relatedLinks);
		boolean isChanged;
		do {
			isChanged = false;
			// Tries each pass-through table in turn; direct tables are never removed.
			for (String tmpTableID : indirectRelatedTableIDs) {
				if (directRelatedTableIDs.contains(tmpTableID)) {
					continue;
				}
				GraphNode tmpNode = (GraphNode) tmpGraph.getNodes().get(
						tmpTableID);
				tmpGraph.removeNode(tmpTableID);
				// if removing the tmpNode breaks the consistency of the graph
				if (!tmpGraph.isConnected()) {
					// Removing the node split the graph, so it goes back into the node map and the
					// table stays.
					tmpGraph.getNodes().put(tmpNode.getKey(), tmpNode);
				} else {
					indirectRelatedTableIDs.remove(tmpTableID);
					// remove the links related to the tmpNode
					for (int i = relatedLinks.size() - 1; i >= 0; i--) {
						if (relatedLinks.get(i).getSrcNode().getKey()
								.equals(tmpTableID)
								|| relatedLinks.get(i).getDestNode().getKey()
										.equals(tmpTableID)) {
							relatedLinks.remove(i);
						}
					}
					isChanged = true;
					// The set being iterated was just changed, so this pass stops and the do-while
					// starts a fresh one; the loop ends after a pass that removes nothing.
					break;
				}
			}
		} while (isChanged);
		return relatedLinks;
	}

	/**
	 * Splits the related links plus all direct tables into connected groups and returns one
	 * spanning tree per group; a direct table with no links yields a single-node tree.
	 */
	public List<MiniSpanTree> getMiniSpanTrees() {
		List<MiniSpanTree> ret = new ArrayList<MiniSpanTree>();
		Graph graph = new Graph(relatedLinks);
		// one alone table from the selected fields
		graph.addAdditionalNode(getDirectedNodes());

		// The clone serves as a work list of nodes that no tree covers yet; any remaining node
		// starts the next group.
		Graph cloneGraph = (Graph) graph.clone();
		while (cloneGraph.getNodes().size() > 0) {
			GraphNode randomNode = (GraphNode) cloneGraph.getNodes().values().iterator()
					.next();
			graph.execute(randomNode);
			MiniSpanTree tree = graph.getMiniSpanTree(randomNode);
			ret.add(tree);
			// remove the nodes of new tree from the clone graph;
			for (GraphNode removingNode : tree.getAllNodes()) {
				cloneGraph.removeNode(removingNode.getKey());
			}
		}

		return ret;
	}

	public HashSet<String> getAllRelatedTableID() {
		HashSet<String> rtn = new HashSet<>();
		rtn.addAll(indirectRelatedTableIDs);
		rtn.addAll(directRelatedTableIDs);
		return rtn;
	}

	/**
	 * These getters return new sets or lists, so callers cannot change the stored ones.
	 */
	public HashSet<String> getIndirectRelatedTableIDs() {
		HashSet<String> rtn = new HashSet<>();
		rtn.addAll(indirectRelatedTableIDs);
		return rtn;
	}

	public HashSet<String> getDirectRelatedTableIDs() {
		HashSet<String> rtn = new HashSet<>();
		rtn.addAll(directRelatedTableIDs);
		return rtn;
	}

	public List<AbstractLinkBO> getRelatedRelations() {
		ArrayList<AbstractLinkBO> rtn = new ArrayList<>();
		rtn.addAll(relatedRelations);
		return rtn;
	}
}
