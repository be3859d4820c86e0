/*
 * Stand-in for WebSphere's com.ibm.websphere.security.NotImplementedException, which no registry serves: only what this project calls.
 */
package com.ibm.websphere.security;

public class NotImplementedException extends Exception {

    public NotImplementedException() {
    }

    public NotImplementedException(String message) {
        super(message);
    }
}
