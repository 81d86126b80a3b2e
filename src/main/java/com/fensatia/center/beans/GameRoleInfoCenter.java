/*
 * Holds the role data the game submits, one field per value, each with a plain getter and setter.
 * There are no checks, defaults beyond Java's or derived values, so each submission overwrites
 * whatever the setters are given.
 */
package com.fensatia.center.beans;

/**
 * The game's role, as the game last submitted it.
 */
public class GameRoleInfoCenter {
    /** 2: role created, 3: entered the game, 4: level up */
    private int submitType;
    /**
     * Server id and name are stored side by side; nothing here ties one to the other.
     */
    private int serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /** the rebirth count times 1000 plus the level */
    private int roleLevel;
    private int vip;
    private int balance;
    private int partyId;
    private String partyName;
    /**
     * Both times are kept as ints, exactly as submitted, with no conversion.
     */
    private int roleCreateTime;
    private int roleLevelUpTime;

    public int getSubmitType() {
        return submitType;
    }

    public void setSubmitType(int submitType) {
        // Any int is stored, including values other than 2, 3 and 4.
        this.submitType = submitType;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    /**
     * Takes the packed value. For example, rebirth 2 at level 35 is 2 * 1000 + 35 = 2035, and a
     * role with no rebirth passes its plain level.
     */
    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(int roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public int getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public void setRoleLevelUpTime(int roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }
}
