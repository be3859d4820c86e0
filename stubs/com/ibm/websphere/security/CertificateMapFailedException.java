/*
 * Stand-in for WebSphere's com.ibm.websphere.security.CertificateMapFailedException, which no registry serves: only what this project calls.
 */
package com.ibm.websphere.security;

public class CertificateMapFailedException extends Exception {

    public CertificateMapFailedException(String message) {
        super(message);
    }
}
