/*
 * Read-only view of a department; Department implements it, with the code equal to the name.
 */
package bof.user;

/**
 * 部门（用户组）。
 */
public interface IDepartment {

	String getId();

	String getName();

	String getAlias();

	String getDepartmentCode();
}
