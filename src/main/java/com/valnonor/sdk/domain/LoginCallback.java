package com.valnonor.sdk.domain;

/**
 * What the game gets on login: the chosen sub-account, and the platform's login time, real-name
 * state and sign.
 */
public class LoginCallback {
    public String username;
    public String loginTime;
    public String authType;
    public String sign;

    public LoginCallback(String username, String loginTime, String authType, String sign) {
        this.username = username;
        this.loginTime = loginTime;
        this.authType = authType;
        this.sign = sign;
    }
}
