/*
 * Holds one role report that the game sends through chinaSDK's submitExtraData.
 * SDKVerify.submitExtraData overwrites userID, turns toString's JSON into a JSONObject, adds udid
 * and posts it as us.info.user. Because Gson writes the fields by name, renaming one changes the
 * key the server gets.
 */
package com.belnotec.yegameSdk.yegame.param;

import com.google.gson.Gson;

/**
 * The game's role data (us.info.user); toString is its JSON text.
 */
public class UserExtraData {
    /**
     * The demo sends 2 when a role is created and 3 when it enters the game.
     */
    private int dataType;
    /**
     * Has no getter. SDKVerify.submitExtraData replaces it with chinaSDK's user id before sending,
     * so a value the game sets is lost.
     */
    private String userID;
    private String userName;
    /**
     * An int here, while PayParams and OrderParams hold the server id as text.
     */
    private int serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String payLevel;
    /**
     * The demo passes seconds, dividing milliseconds by 1000: 1234567 ms gives 1234.
     */
    private long roleCTime;
    private String extension;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // Gson skips fields left null by default, so unset text fields are absent from the JSON
        // rather than sent as null.
        return new Gson().toJson(this);
    }
}
