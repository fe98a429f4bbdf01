/*
 * Read-only view of a role; Role implements it.
 */
package bof.user;

/**
 * 角色。
 */
public interface IRole {

	String getId();

	String getName();

	String getAlias();
}
