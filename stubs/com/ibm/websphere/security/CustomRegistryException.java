/*
 * Stand-in for WebSphere's com.ibm.websphere.security.CustomRegistryException, which no registry serves: only what this project calls.
 */
package com.ibm.websphere.security;

public class CustomRegistryException extends Exception {

    public CustomRegistryException(String message) {
        super(message);
    }

    public CustomRegistryException(Throwable cause) {
        super(cause);
    }

    public CustomRegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
