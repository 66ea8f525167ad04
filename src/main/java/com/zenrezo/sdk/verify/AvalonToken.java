package com.zenrezo.sdk.verify;

/**
 * The auth server's answer for a session id. A refused or failed verification is not suc and
 * carries no user.
 */
public class AvalonToken {
    private boolean suc;
    private String userID;
    private String username;
    private String token;

    public AvalonToken() {
    }

    public AvalonToken(String userID, String username, String token) {
        this.suc = true;
        this.userID = userID;
        this.username = username;
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
