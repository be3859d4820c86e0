/*
 * Defines the store that Authenticator reads users and groups from and that keeps its count of
 * failed logins. The user lookups return User objects, while the directory queries return names or
 * ids and may limit the number of results.
 */
package oracle.iam.platform.auth.api;

import java.util.List;

import javax.security.auth.login.LoginException;

import oracle.iam.platform.auth.impl.User;

public abstract interface IdentityStore
{
  public abstract User getUser(String userLogin)
    throws LoginException;

  /**
   * Authenticator calls this instead of incrementLoginAttempts when exceedsMaxLoginAttempts
   * reports that the new count is over the limit.
   */
  public abstract void incrementLoginAttemptsAndLockUser(String userLogin)
    throws LoginException;

  public abstract void clearLoginAttempts(String userLogin)
    throws LoginException;

  public abstract void incrementLoginAttempts(String userLogin)
    throws LoginException;

  /**
   * Receives the count as it would be after the current failure; Authenticator passes the recorded
   * attempts plus one.
   */
  public abstract boolean exceedsMaxLoginAttempts(int loginAttempts)
    throws LoginException;

  public abstract boolean exceedsPasswordResetAttempts(int passwordResetAttempts)
    throws LoginException;

  public abstract boolean isChallengeQuestionsDisabledForOIM()
    throws LoginException;

  public abstract List<String> getUsers(String pattern, int limit)
    throws Exception;

  public abstract User getUserByKey(int userKey)
    throws LoginException;

  public abstract List<String> getGroups(String pattern, int limit)
    throws Exception;

  public abstract String getGroupDisplayName(String groupSecurityName)
    throws Exception;

  public abstract List<String> getUniqueGroupIds(String uniqueUserId)
    throws Exception;

  public abstract String getGroupSecurityName(String uniqueGroupId)
    throws Exception;

  public abstract List<String> getUsersNames(String groupSecurityName, int limit)
    throws Exception;
}
