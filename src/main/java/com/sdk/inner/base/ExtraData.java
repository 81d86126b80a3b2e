/*
 * Holds one role report as twelve strings, set once by the constructor and read back through plain
 * getters. There are no setters, so a changed report needs a new object. Nothing here checks or
 * converts a value, so empty or null strings pass straight through.
 */
package com.sdk.inner.base;

/**
 * Role data the game reports (enter game, create role, level up).
 */
public class ExtraData {
    private String uid;
    private String type;
    private String username;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Role level is kept as text, with no numeric check.
     */
    private String roleLV;
    private String payLevel;
    private String extendstr;
    /**
     * Creation time is kept as text, with no format enforced.
     */
    private String roleCTime;
    private String roleZsLevel;

    /**
     * All twelve parameters are Strings, so swapping two, such as serverID and serverName, still
     * compiles and stores them in the wrong fields.
     */
    public ExtraData(String uid, String type, String username, String serverID, String serverName, String roleID,
                     String roleName, String roleLV, String payLevel, String extendstr, String roleCTime,
                     String roleZsLevel) {
        this.uid = uid;
        this.type = type;
        this.username = username;
        this.serverID = serverID;
        this.serverName = serverName;
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLV = roleLV;
        this.payLevel = payLevel;
        this.extendstr = extendstr;
        this.roleCTime = roleCTime;
        this.roleZsLevel = roleZsLevel;
    }

    public String getUid() {
        return uid;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLV() {
        return roleLV;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public String getExtendstr() {
        return extendstr;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public String getRoleZsLevel() {
        return roleZsLevel;
    }
}
