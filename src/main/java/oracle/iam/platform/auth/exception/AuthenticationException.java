/*
 * Checked authentication failure, holding either a message or a cause.
 */
package oracle.iam.platform.auth.exception;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(Throwable cause) {
        super(cause);
    }
}
