package com.soldavex.model;

/**
 * Holds login credentials and profile fields. Strings default to empty, and type stays -1 until
 * setType is called.
 */
public class AccountInfo {
    private String email = "";
    private String password = "";
    private int type = -1;
    private String token = "";
    private String nickname = "";

    public String getEmail() {
        return email;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getType() {
        return type;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
