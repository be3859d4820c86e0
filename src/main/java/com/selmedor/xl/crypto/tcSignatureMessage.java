package com.selmedor.xl.crypto;

import java.nio.charset.StandardCharsets;

/**
 * A message and its signature, as read by tcCryptoUtil.getSignedMessage.
 */
public class tcSignatureMessage {

    final byte[] message;
    final byte[] signature;

    tcSignatureMessage(byte[] message, byte[] signature) {
        this.message = message;
        this.signature = signature;
    }

    /** Whether the message is the login of this user (in any case): a signature logs in only its user. */
    public boolean isFor(String userLogin) {
        return new String(message, StandardCharsets.UTF_8).equalsIgnoreCase(userLogin);
    }
}
