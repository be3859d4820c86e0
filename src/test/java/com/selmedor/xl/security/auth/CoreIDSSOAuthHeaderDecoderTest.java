/*
 * Checks the header decoder: it decodes an RFC 2047 encoded word, returns a plain value unchanged
 * and keeps null as null.
 */
package com.selmedor.xl.security.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CoreIDSSOAuthHeaderDecoderTest {

    private final SSOAuthHeaderDecoder decoder = new CoreIDSSOAuthHeaderDecoder();

    @Test
    public void decodesAnEncodedWordAndKeepsAPlainValue() {
        assertEquals("jörg", decoder.decode("=?UTF-8?B?asO2cmc=?="));
        assertEquals("jdoe", decoder.decode("jdoe"));
        assertNull(decoder.decode(null));
    }
}
