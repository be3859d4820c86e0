/*
 * Turns an SSO header value that carries a user ID into plain text by decoding MIME encoded words.
 */
package com.selmedor.xl.security.auth;

import com.selmedor.util.logging.Logger;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * Implementation of the SSOAuthHeaderDecoder. Use MimeUtility to decode header
 * userID.
 */

public class CoreIDSSOAuthHeaderDecoder implements SSOAuthHeaderDecoder {

    private static Logger logger = Logger
            .getLogger("Xellerate.AccountManagement");

    public String decode(String encodedHeaderValue) {
        String decodeValue = encodedHeaderValue;

        // A null header is returned as null. If the charset is unsupported, the error is logged
        // and the undecoded input is returned unchanged.
        if (encodedHeaderValue != null) {
            try {
                decodeValue = MimeUtility.decodeText(encodedHeaderValue);
                if (logger.isDebugEnabled())
                    logger.debug("CoreID decoded userID: " + decodeValue);
            } catch (UnsupportedEncodingException e) {
                logger.error("CoreID SSO userID decode failed: ", e);
            }
        }
        return decodeValue;
    }

}
