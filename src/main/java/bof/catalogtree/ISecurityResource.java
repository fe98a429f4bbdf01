package bof.catalogtree;

/**
 * 带权限定义的资源。
 */
public interface ISecurityResource {

	/**
	 * The permission definition assigned to this resource, kept as XML text.
	 */
	String getAssignedPermissionXML();
}
