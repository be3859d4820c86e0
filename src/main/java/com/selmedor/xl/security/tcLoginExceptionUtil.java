package com.selmedor.xl.security;

/**
 * Throws the tcLoginException of a login error code.
 */
class tcLoginExceptionUtil {

    static void createException(int code) throws tcLoginException {
        throw new tcLoginException(code);
    }

    static void createException(int code, Exception cause) throws tcLoginException {
        tcLoginException e = new tcLoginException(code);
        e.initCause(cause);
        throw e;
    }
}
