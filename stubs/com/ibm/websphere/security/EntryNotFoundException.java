/*
 * Stand-in for WebSphere's com.ibm.websphere.security.EntryNotFoundException, which no registry serves: only what this project calls.
 */
package com.ibm.websphere.security;

public class EntryNotFoundException extends Exception {

    public EntryNotFoundException(String message) {
        super(message);
    }
}
