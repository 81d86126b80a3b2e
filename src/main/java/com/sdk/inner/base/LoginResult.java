/*
 * Carries one login: uuid, username and extension are fixed at construction, while the real-name,
 * adult and bind-phone flags have setters so later steps can change them on the same object.
 * ControlUI.onLoginAnswer builds it from the server's 0/1 fields.
 */
package com.sdk.inner.base;

/**
 * A login as the game and the platform's pages see it. The extension is the token the game's server checks.
 */
public class LoginResult {
    private String uuid;
    private String username;
    private String extension;
    /**
     * Whether real-name checks apply at all; unlike the three flags after it, it has no setter.
     */
    private boolean trueNameSwitch;
    private boolean trueName;
    private boolean adult;
    private boolean bindPhone;

    public LoginResult(String uuid, String username, String extension, boolean trueNameSwitch, boolean trueName,
                       boolean adult, boolean bindPhone) {
        this.uuid = uuid;
        this.username = username;
        this.extension = extension;
        this.trueNameSwitch = trueNameSwitch;
        this.trueName = trueName;
        this.adult = adult;
        this.bindPhone = bindPhone;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isTrueNameSwitch() {
        return trueNameSwitch;
    }

    public boolean isTrueName() {
        return trueName;
    }

    public void setTrueName(boolean trueName) {
        this.trueName = trueName;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    /**
     * Named get rather than is, unlike the other boolean getters, which matters to code that finds
     * getters by name.
     */
    public boolean getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }
}
