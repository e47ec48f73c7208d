package com.valnonor.sdk.domain;

/**
 * Hands a login screen's credentials to its host: username or phone, then password, code or token.
 */
public interface OnLogin {
    void onLogin(String username, String password);
}
