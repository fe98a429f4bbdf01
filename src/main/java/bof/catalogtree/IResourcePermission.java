/*
 * Owner, inherit flag and permission items of a resource.
 */
package bof.catalogtree;

import java.util.List;

/**
 * 资源的权限：所有者与有效的权限项（继承时含上级的权限项）。
 */
public interface IResourcePermission {

	IAssignee getOwner();

	boolean isInherited();

	List<PermissionItem> getPermissionItems();
}
