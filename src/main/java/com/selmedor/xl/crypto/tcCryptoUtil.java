package com.selmedor.xl.crypto;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.Signature;

import javax.crypto.Cipher;

/**
 * Encrypts passwords with a secret key of the key store (AES, so the same text, key and salt
 * always give the same result, which callers compare) and verifies signed messages with the
 * certificate of the signing key.
 */
public class tcCryptoUtil {

    private static final String CIPHER = "AES/ECB/PKCS5Padding";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /**
     * A salt put before the text; a salted result is "salt:" followed by the encrypted text.
     */
    public static class Salt {

        private final String value;

        public Salt(String value) {
            this.value = value;
        }
    }

    public static String encrypt(String text, String keyName) throws tcCryptoException {
        return encrypt(text.toCharArray(), keyName, "UTF-8", null);
    }

    public static String encrypt(char[] text, String keyName, String encoding, Salt salt) throws tcCryptoException {
        String saltValue = salt == null ? null : salt.value;
        CharBuffer chars = CharBuffer.allocate((saltValue == null ? 0 : saltValue.length()) + text.length);
        if (saltValue != null) {
            chars.put(saltValue);
        }
        chars.put(text).flip();
        ByteBuffer bytes = Charset.forName(encoding).encode(chars);
        byte[] plain = new byte[bytes.remaining()];
        bytes.get(plain);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, tcCryptoFactory.getSecretKey(keyName));
            String encrypted = java.util.Base64.getEncoder().encodeToString(cipher.doFinal(plain));
            return saltValue == null ? encrypted : saltValue + ":" + encrypted;
        } catch (GeneralSecurityException e) {
            throw new tcCryptoException(e);
        }
    }

    /**
     * Reads a signed message: the length of the message (4 bytes), the message, then the
     * signature.
     */
    public static tcSignatureMessage getSignedMessage(byte[] data) throws tcCryptoException {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            byte[] message = new byte[buffer.getInt()];
            buffer.get(message);
            byte[] signature = new byte[buffer.remaining()];
            buffer.get(signature);
            return new tcSignatureMessage(message, signature);
        } catch (BufferUnderflowException e) {
            throw new tcCryptoException("Not a signed message");
        } catch (NegativeArraySizeException e) {
            throw new tcCryptoException("Not a signed message");
        }
    }

    public static boolean verifySignature(tcSignatureMessage msg) throws tcCryptoException {
        try {
            String provider = tcCryptoFactory.getSignatureProvider();
            Signature verifier = provider != null ? Signature.getInstance(SIGNATURE_ALGORITHM, provider)
                    : Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(tcCryptoFactory.getSignatureCertificate());
            verifier.update(msg.message);
            return verifier.verify(msg.signature);
        } catch (GeneralSecurityException e) {
            throw new tcCryptoException(e);
        }
    }
}
