/*
 * Carries the result of a login check. suc is true only through the six-argument constructor. The
 * other two constructors leave it false, with errorMsg null or set.
 */
package com.belnotec.yegameSdk.yegame.verify;

/**
 * The merge server's answer to a login check: the merge user, or why the check failed.
 */
public class SDKToken {
    /**
     * Starts false, so a token from the no-argument constructor, as SDKVerify.auth returns on any
     * exception, reads as failed.
     */
    private boolean suc = false;
    private String userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private String extension;
    private String errorMsg;

    public SDKToken() {
    }

    /**
     * Leaves every user field null and suc false.
     */
    public SDKToken(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * The only path that sets suc, so success means these six values were supplied, though any of
     * them may still be null.
     */
    public SDKToken(String userID, String sdkUserID, String username, String sdkUsername, String token, String extension) {
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.extension = extension;
        this.suc = true;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public String getExtension() {
        return extension;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
