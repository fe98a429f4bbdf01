/*
 * Read-only view of an assignee: its kind and its identifier.
 */
package bof.catalogtree;

/**
 * 权限授予的对象。
 */
public interface IAssignee {

	AssigneeType getType();

	String getId();
}
