/*
 * Lists the three kinds of owner: a role, a group or a user.
 */
package com.galtanor.util;

public enum OwnerType {
    ROLE,
    GROUP,
    USER;
}
