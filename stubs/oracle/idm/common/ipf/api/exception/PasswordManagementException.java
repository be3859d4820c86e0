/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.api.exception;

public class PasswordManagementException extends Exception {

    public PasswordManagementException(String message) {
        super(message);
    }

    public PasswordManagementException(Throwable cause) {
        super(cause);
    }
}
