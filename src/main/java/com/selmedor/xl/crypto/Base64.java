package com.selmedor.xl.crypto;

/**
 * Base64 decoding of signed messages; characters outside the Base64 alphabet are skipped.
 */
public class Base64 {

    public static byte[] decode(char[] data) {
        return getDecoded(new String(data));
    }

    public static byte[] getDecoded(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
