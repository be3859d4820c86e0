/*
 * Checked exception for user-details providers, with a message and an optional cause.
 */
package oracle.iam.platform.utils.userpreferences;

public class UserDetailsException extends Exception {

    public UserDetailsException(String message) {
        super(message);
    }

    public UserDetailsException(String message, Throwable cause) {
        super(message, cause);
    }
}
