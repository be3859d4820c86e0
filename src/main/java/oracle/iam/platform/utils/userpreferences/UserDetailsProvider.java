package oracle.iam.platform.utils.userpreferences;

import java.util.Map;

/**
 * The plug-in point that gives a user's details and preferences, and the OIM login of a JAAS
 * login.
 */
public interface UserDetailsProvider {

    Map getUserDetails(String oimUserLogin) throws UserDetailsException;

    String getOIMUserLoginId(String jaasLoginId) throws UserDetailsException;
}
