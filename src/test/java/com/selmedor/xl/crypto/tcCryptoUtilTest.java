/*
 * Checks tcCryptoUtil encryption against a key store the fixture prepares once for the whole
 * class. The same text and alias always encrypt to the same result, and a salt changes the result
 * and is written in front of it. An unknown alias throws, and so does a message too short to be
 * signed.
 */
package com.selmedor.xl.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import support.Fixture;

public class tcCryptoUtilTest {

    @BeforeClass
    public static void keys() throws Exception {
        Fixture.keyStore();
    }

    @Test
    public void encryptionIsRepeatableAndSaltedFormCarriesItsSalt() throws Exception {
        String plain = tcCryptoUtil.encrypt("Secret1", "DBSecretKey");
        assertEquals(plain, tcCryptoUtil.encrypt("Secret1".toCharArray(), "DBSecretKey", "UTF-8", null));
        // A Salt that holds null gives the same result as passing no salt.
        assertEquals(plain, tcCryptoUtil.encrypt("Secret1".toCharArray(), "DBSecretKey", "UTF-8", new tcCryptoUtil.Salt(null)));
        // Unsalted output contains no colon, so the colon marks the salted form.
        assertFalse(plain.contains(":"));
        assertNotEquals(plain, tcCryptoUtil.encrypt("Secret2", "DBSecretKey"));

        String salted = tcCryptoUtil.encrypt("Secret1".toCharArray(), "DBSecretKey", "UTF-8", new tcCryptoUtil.Salt("s4lt"));
        assertTrue(salted.startsWith("s4lt:"));
        // Removing the five-character prefix "s4lt:" still leaves text that differs from the
        // unsalted result, so the salt is part of the encryption itself and not only a label.
        assertNotEquals(plain, salted.substring(5));
        assertEquals(salted, tcCryptoUtil.encrypt("Secret1".toCharArray(), "DBSecretKey", "UTF-8", new tcCryptoUtil.Salt("s4lt")));
    }

    @Test(expected = tcCryptoException.class)
    public void anUnknownKeyIsAnError() throws Exception {
        tcCryptoUtil.encrypt("Secret1", "NoSuchKey");
    }

    @Test(expected = tcCryptoException.class)
    public void aMessageTooShortToHoldItsLengthIsNotASignedMessage() throws Exception {
        // Two bytes are too few to hold the message's length, so parsing must throw.
        tcCryptoUtil.getSignedMessage(new byte[] {0, 0});
    }
}
