package oracle.iam.platform.auth.api;

import oracle.iam.platform.auth.exception.MappingException;

/**
 * Maps the login that a user authenticated with (JAAS) to its OIM user login.
 */
public interface LoginMapper {

    String getOIMUserID(String jaasLoginID) throws MappingException;
}
