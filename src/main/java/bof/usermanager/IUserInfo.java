/*
 * The name and password pair that getLocalUserInfo returns for a matched login.
 */
package bof.usermanager;

/**
 * 用户的登录信息。
 */
public interface IUserInfo {

	String getName();

	String getPassword();
}
