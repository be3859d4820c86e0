/*
 * Stand-in for WebSphere's com.ibm.websphere.security.PasswordCheckFailedException, which no registry serves: only what this project calls.
 */
package com.ibm.websphere.security;

public class PasswordCheckFailedException extends Exception {

    public PasswordCheckFailedException(String message) {
        super(message);
    }

    public PasswordCheckFailedException(Throwable cause) {
        super(cause);
    }
}
