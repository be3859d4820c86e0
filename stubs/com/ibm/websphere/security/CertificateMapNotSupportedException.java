/*
 * Stand-in for WebSphere's com.ibm.websphere.security.CertificateMapNotSupportedException, which no registry serves: only what this project calls.
 */
package com.ibm.websphere.security;

public class CertificateMapNotSupportedException extends Exception {

    public CertificateMapNotSupportedException(String message) {
        super(message);
    }
}
