/*
 * Decodes MIME Base64 with the JDK decoder, ignoring line breaks.
 */
package oracle.iam.platform.utils;

public class Base64 {

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
