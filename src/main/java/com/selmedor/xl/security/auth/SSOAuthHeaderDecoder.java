package com.selmedor.xl.security.auth;

/**
 * Decodes the user id sent in a single sign-on header.
 */
public interface SSOAuthHeaderDecoder {

    String decode(String encodedHeaderValue);
}
