/*
 * Read-only view of a user; User implements it, and the state module stores and returns it.
 */
package bof.user;

/**
 * 用户。
 */
public interface IUser {

	String getId();

	String getName();

	String getAlias();
}
