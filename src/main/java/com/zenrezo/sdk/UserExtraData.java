/*
 * A plain bean that carries the game's role and server details to the user plug-in; each field is
 * set and read through its paired accessor, with no checks.
 */
package com.zenrezo.sdk;

/**
 * The game's role data, submitted through AvalonUser.submitExtraData. The role level is numeric
 * text.
 */
public class UserExtraData {
    private String roleID;
    private String roleName;
    /**
     * Kept as a String; the class neither parses nor checks it, so the caller must supply digits.
     */
    private String roleLevel;
    /**
     * The time unit is not fixed here, so the game and the plug-in must agree on it.
     */
    private long roleCreateTime;
    private int serverID;
    private String serverName;
    /**
     * Kept apart from roleCreateTime; the caller updates it when roleLevel changes, since the
     * setters do not.
     */
    private long roleLvChangeTime;

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public long getRoleLvChangeTime() {
        return roleLvChangeTime;
    }

    public void setRoleLvChangeTime(long roleLvChangeTime) {
        this.roleLvChangeTime = roleLvChangeTime;
    }
}
