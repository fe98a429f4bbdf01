/*
 * The three kinds of party that a permission item or an owner can name.
 */
package bof.catalogtree;

/**
 * 权限授予对象的种类：用户、角色、用户组。
 */
public enum AssigneeType {

	USER, ROLE, GROUP
}
