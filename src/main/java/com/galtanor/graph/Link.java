/*
 * Plain mutable edge with two end nodes and an opaque payload. Graph traverses it in both
 * directions, while GraphNode lookups and SQLQuery join keywords depend on which end is the
 * source.
 */
package com.galtanor.graph;

/**
 * 图中的一条边：从 srcNode 指向 destNode，linkInfo 带着边所代表的对象（如表连接）.
 */
public class Link {

	private GraphNode srcNode;

	private GraphNode destNode;

	private Object linkInfo;

	public GraphNode getSrcNode() {
		return srcNode;
	}

	public void setSrcNode(GraphNode srcNode) {
		this.srcNode = srcNode;
	}

	public GraphNode getDestNode() {
		return destNode;
	}

	public void setDestNode(GraphNode destNode) {
		this.destNode = destNode;
	}

	public Object getLinkInfo() {
		return linkInfo;
	}

	public void setLinkInfo(Object linkInfo) {
		this.linkInfo = linkInfo;
	}
}
