/*
 * Checked failure of the crypto classes, carrying a message or a cause.
 */
package com.selmedor.xl.crypto;

public class tcCryptoException extends Exception {

    public tcCryptoException(String message) {
        super(message);
    }

    public tcCryptoException(Throwable cause) {
        super(cause);
    }
}
