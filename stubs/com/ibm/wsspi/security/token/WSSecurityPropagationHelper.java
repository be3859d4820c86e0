/*
 * Stand-in for WebSphere's com.ibm.wsspi.security.token.WSSecurityPropagationHelper, which no registry serves: only what this project calls.
 */
package com.ibm.wsspi.security.token;

/**
 * Gives the unique user id of an access id "user:realm/uniqueId"; a value without that prefix
 * is already the unique id.
 */
public class WSSecurityPropagationHelper {

    public static String getUserFromUniqueID(String accessId) {
        if (accessId != null && accessId.startsWith("user:") && accessId.indexOf('/') > 0) {
            return accessId.substring(accessId.indexOf('/') + 1);
        }
        return accessId;
    }
}
