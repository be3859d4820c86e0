/*
 * Stand-in for WebSphere's com.ibm.websphere.security.cred.WSCredential, which no registry serves: only what this project calls.
 */
package com.ibm.websphere.security.cred;

/**
 * The credential of an authenticated user; the project only passes it on.
 */
public interface WSCredential {
}
