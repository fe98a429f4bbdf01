/*
 * A read-only view of a resource tree node that passes most getters through to the node and turns
 * a null alias or description into an empty string; the hasChild flag is fixed when the view is
 * built.
 */
package bof.catalogtree;

import bof.util.JSONFields;
import bof.util.StringUtil;

/**
 * 资源树上的元素，由资源树节点得到；hasChild 表示该类型的元素可以有下级元素。
 */
@JSONFields(fields = { "id,name,alias,desc,type,hasChild,order,customImage" })
public class CatalogElement implements ICatalogElement {

	private final ResourceTreeNode node;

	private final boolean hasChild;

	public CatalogElement(ResourceTreeNode node) {
		// The public constructor asks the singleton catalog tree module whether the node's type
		// may have children, so the result depends on the leaf types registered there.
		this(node, CatalogTreeModule.getInstance().isChildAllowed(node.getType()));
	}

	CatalogElement(ResourceTreeNode node, boolean hasChild) {
		this.node = node;
		this.hasChild = hasChild;
	}

	public ResourceTreeNode getNode() {
		return node;
	}

	public String getId() {
		return node.getId();
	}

	public String getName() {
		return node.getName();
	}

	public String getAlias() {
		return StringUtil.nullToEmpty(node.getAlias());
	}

	public String getDesc() {
		return StringUtil.nullToEmpty(node.getDesc());
	}

	public String getType() {
		return node.getType();
	}

	public int getOrder() {
		return node.getOrder();
	}

	public boolean isHasChild() {
		return hasChild;
	}

	// The custom image is stored in the node's extended field.
	public String getCustomImage() {
		return node.getExtended();
	}
}
