package com.selmedor.xl.security;

import javax.security.auth.login.LoginException;

/**
 * Login failure carrying the Xellerate login error code (for example 1029 for a wrong password);
 * 0 when no code was given.
 */
public class tcLoginException extends LoginException {

    public int inExceptionCode;

    public tcLoginException() {
        super("Login failed");
    }

    public tcLoginException(int code) {
        super("Login failed with error code " + code);
        inExceptionCode = code;
    }
}
