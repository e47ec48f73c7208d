package com.valnonor.sdk.domain;

/**
 * An account kept in the login history.
 */
public class LoggedUser {
    public String username;
    public String password;
}
