/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.api.exception;

public class UserDataException extends PasswordManagementException {

    public UserDataException(String message) {
        super(message);
    }

    public UserDataException(Throwable cause) {
        super(cause);
    }
}
