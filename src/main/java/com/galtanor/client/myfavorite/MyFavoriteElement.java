/*
 * Wraps a favorites node as a read-only catalog element, forwarding id, name, alias, description,
 * order, type and dates to that node. Folder status is worked out once, in the constructor, from
 * the node's type, and both isFolder and isHasChild return it. The date setters and
 * getAssignedPermissionXML throw UnsupportedOperationException.
 */
package com.galtanor.client.myfavorite;

import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ISecurityResource;
import bof.repository.IResourceDate;
import bof.util.JSONFields;

import com.galtanor.repository.MyfavoriteNode;

@JSONFields(fields = { "id", "name", "alias", "desc", "hasChild", "type", "createdDate", "order" })
public class MyFavoriteElement implements ISecurityResource, ICatalogElement, IResourceDate
{

	// The wrapped node, read on each getter call, so later changes to its fields show through;
	// only the folder flag is fixed.
	MyfavoriteNode node;

	// Set once at construction and true only when the type is exactly FAVORITE_TREENODE; a later
	// type change on the node does not update it.
	boolean IS_FAVORITE_TREENODE;

	public MyFavoriteElement(MyfavoriteNode node)
	{
		this.node = node;

		// The node and its type must be non-null, or the equals call throws NullPointerException.
		IS_FAVORITE_TREENODE = node.getType().equals("FAVORITE_TREENODE");

	}

	public java.util.Date getCreatedDate()
	{
		return node.getCreatedDate();
	}

	public java.util.Date getLastModifiedDate()
	{
		return node.getLastModifiedDate();
	}

	public void setCreatedDate(java.util.Date createdDate)
	{
		throw new UnsupportedOperationException();
	}

	public void setLastModifiedDate(java.util.Date lastModifiedDate)
	{
		throw new UnsupportedOperationException();
	}

	public String getAlias()
	{
		return node.getAlias();
	}

	public String getAssignedPermissionXML()
	{
		throw new UnsupportedOperationException();
	}

	public String getId()
	{
		return node.getId();
	}

	public String getName()
	{
		return node.getName();
	}

	public boolean isFolder()
	{
		return IS_FAVORITE_TREENODE;
	}

	public String getDesc()
	{
		return node.getDesc();
	}

	public int getOrder()
	{
		return node.getOrder();
	}

	public String getType()
	{
		return node.getType();
	}

	// Reports folder status rather than counting children, so an empty folder still returns true.
	public boolean isHasChild()
	{
		return IS_FAVORITE_TREENODE;
	}

	public String getExtended()
	{
		return "";
	}
	
	public boolean isHiddenInBrowse()
	{
		return false;
	}
	
	public String getCustomImage()
	{
		return null;
	}
}
