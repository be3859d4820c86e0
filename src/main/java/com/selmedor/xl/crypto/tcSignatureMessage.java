package com.selmedor.xl.crypto;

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
}
