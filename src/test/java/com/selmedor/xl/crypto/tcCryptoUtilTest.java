package com.selmedor.xl.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
        assertEquals(plain, tcCryptoUtil.encrypt("Secret1".toCharArray(), "DBSecretKey", "UTF-8", new tcCryptoUtil.Salt(null)));
        assertFalse(plain.contains(":"));
        assertNotEquals(plain, tcCryptoUtil.encrypt("Secret2", "DBSecretKey"));

        String salted = tcCryptoUtil.encrypt("Secret1".toCharArray(), "DBSecretKey", "UTF-8", new tcCryptoUtil.Salt("s4lt"));
        assertTrue(salted.startsWith("s4lt:"));
        assertNotEquals(plain, salted.substring(5));
        assertEquals(salted, tcCryptoUtil.encrypt("Secret1".toCharArray(), "DBSecretKey", "UTF-8", new tcCryptoUtil.Salt("s4lt")));
    }

    @Test(expected = tcCryptoException.class)
    public void anUnknownKeyIsAnError() throws Exception {
        tcCryptoUtil.encrypt("Secret1", "NoSuchKey");
    }

    @Test
    public void verifiesTheSignatureOfTheSigningKeyOnly() throws Exception {
        assertTrue(tcCryptoUtil.verifySignature(message(Fixture.signedPassword("jdoe", false))));
        assertFalse(tcCryptoUtil.verifySignature(message(Fixture.signedPassword("jdoe", true))));
        try {
            tcCryptoUtil.getSignedMessage(new byte[] {0, 0});
            fail("a message too short to hold its length");
        } catch (tcCryptoException expected) {
        }
    }

    private static tcSignatureMessage message(char[] signedPassword) throws tcCryptoException {
        return tcCryptoUtil.getSignedMessage(Base64.getDecoded(new String(signedPassword).substring("xlSigned::".length())));
    }
}
