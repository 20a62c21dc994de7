/*
 * Plain holder of three string fields describing one role, with no methods.
 */
package com.wellevia.activity.redeem;

/**
 * One role of the player on a server, as the role server reports it. Only turned into JSON for the
 * engine.
 */
public class RoleBean {
    private String roleId;
    private String roleName;
    private String roleLevel;
}
