package oracle.iam.platform.auth.providers.common;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import oracle.iam.platform.auth.providers.common.ipf.IPFAPIFactory;
import oracle.iam.platform.auth.providers.common.ipf.Util;
import oracle.idm.common.ipf.api.IpfApi;
import oracle.idm.common.ipf.api.exception.ConfigException;
import oracle.idm.common.ipf.api.exception.OperationNotSupportedException;
import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.api.schema.AttributeSchema;
import oracle.idm.common.ipf.api.vo.PasswordPolicy;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;
import oracle.idm.common.ipf.api.vo.UserStatus;
import oracle.idm.common.ipf.api.vo.UserStatusAttribute;

/**
 * JAAS login module backed by the IPF api. It unlocks users that are soft-locked due to too many login attempts,
 * and updates the user's login attempt status on commit (successful login) and abort (failed login).
 */
public final class IPFLoginModule implements LoginModule {

  private static final Logger _logger = Logger.getLogger("oracle.iam.platform.auth.providers.common.IPFLoginModule");
  private Subject subject;
  private CallbackHandler callbackHandler;
  protected boolean loginSucceeded = false;
  private String sType = null;

  /**
   * These three are set only in initialize. They stay null when the server is booting, the data
   * source is not targeted here, the factory fails, no user name is given, or the lookup fails.
   * Then login returns false and commit and abort throw.
   */
  IpfApi ipfApi = null;
  PasswordPolicy pp = null;
  UserInfo userInfo = null;

  /**
   * This method implements JAAS LoginModule interface method "initialize". It initializes the IPF api and loads the
   * applicable password policy and the user information for this user, which later operations depend on.
   */
  @Override
  public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
    this.subject = subject;
    this.callbackHandler = callbackHandler;
    // Every phase passes this option to Util.isServerBooting.
    this.sType = (String) options.get("oracle.iam.platform.auth.providers.common.ipf.SERVER_TYPE");
    
    try {
      _logger.finest("Getting IpfApi instance with  following options: " + options);
      
      // IpfApi is not used while the server is booting or when the data source is not targeted on this server
      
      if (Util.isServerBooting(sType) || !Util.isDSTargetedOnCurrentServer()) {
        _logger.finest("Server is starting OR required DS is not targeted on this server. Returning and not initializing IpfApi instance");
        return;
      }
      
      this.ipfApi = IPFAPIFactory.getIpfApiInstance(options);

    }
    catch (OperationNotSupportedException e) {
      _logger.log(Level.SEVERE, "An error occurred while getting IpfApi instance", e);
    }
    catch (ConfigException e) {
      _logger.log(Level.SEVERE, "An error occurred while getting IpfApi instance", e);
    }

    String userName = null;
    try {
      // Only the user name is read here. Each later phase asks the callback handler for it again.
      userName = getUserName(callbackHandler);
    }
    catch (LoginException e) {
      // No user name available from the callback; do not take part
      _logger.log(Level.FINEST, "could not retrieve user info from callback, returning", e);
      return;
    }

    if (ipfApi == null) {
      _logger.finest("IPF Api instance is NULL, returning not to participate in authn");
      return;
    }

    UserId userId = new UserId(UserId.Type.LOGIN, null, userName, null);

    try {
      pp = ipfApi.getApplicablePasswordPolicy(userId, null, null);
      // The policy is loaded first because getInfo takes it. If getApplicablePasswordPolicy
      // succeeds and getInfo fails, pp is set while userInfo stays null.
      userInfo = ipfApi.getInfo(userId, 1, null, pp, null, null);
    }
    catch (PasswordManagementException e) {
      _logger.log(Level.SEVERE, " An error occurred while initialising user information for the user " + userName, e);
    }

  }

  /**
   * This method implements JAAS LoginModule login method. If the user is not locked according to its status but the
   * locked flag is still set because of too many login attempts, the user is unlocked. This method always returns
   * false; the status update is done in commit.
   *
   * @return false
   * @throws LoginException
   */
  @Override
  public boolean login() throws LoginException {

    _logger.finest("IPF login module -- > login is being called. IPF Api instance is: " + this.ipfApi);

    // While this holds, the phase returns false and no user status is read or written.
    if (Util.isServerBooting(this.sType) || !Util.isDSTargetedOnCurrentServer()) {
      _logger.finest("Server is starting OR required DS is not targeted on this server. Returning false");
      return false;
    }
    
    String userName = null;
    try {
      userName = getUserName(callbackHandler);
    }
    catch (LoginException e) {
      // No user name available from the callback; do not take part
      _logger.log(Level.FINEST, "IPF login module could not retrieve login info from callback, returning false", e);
      return false;
    }

    if (ipfApi == null) {
      _logger.finest("IPF Api instance is NULL, returning false to not to participate in authn");
      return false;
    }

    if (pp == null) {
      _logger.finest("password policy instance is NULL, returning false to not to participate in authn");
      return false;
    }
    if (userInfo == null) {
      _logger.finest("userInfo instance is NULL, returning false to not to participate in authn");
      return false;
    }

    UserId userId = new UserId(UserId.Type.LOGIN, null, userName, null);

    try {
      _logger.log(Level.FINEST, "In login : IPF returned following info for " + userName + " : " + userInfo);
      UserStatus userStatus = userInfo.getStatus();
      // A user is unlocked only when the status reports not locked but the raw LOCKED_FLAG
      // attribute is still true with reason TOO_MANY_LOGIN_ATTEMPTS.
      if (!userStatus.isLockedFlag()) {
        // if user is not locked, then check the locked reason
        Map<AttributeSchema.Id, UserStatusAttribute> ipfUnProcessedAttrs = userStatus.getAttrs();
        UserStatusAttribute lockReasonAttr = ipfUnProcessedAttrs.get(AttributeSchema.Id.LOCKED_REASON);
        UserStatusAttribute lockAttr = ipfUnProcessedAttrs.get(AttributeSchema.Id.LOCKED_FLAG);
        boolean isLocked = false;
        boolean isLockedDueTOLoginAttempts = false;
        if (lockAttr != null) {
          // The attribute value must be a Boolean; any other type throws ClassCastException, which
          // is not caught here.
          isLocked = ((Boolean) lockAttr.getObject()).booleanValue();
        }
        if (isLocked && lockReasonAttr != null) {
          AttributeSchema.LockedReason reason = (AttributeSchema.LockedReason) lockReasonAttr.getObject();
          if (reason == AttributeSchema.LockedReason.TOO_MANY_LOGIN_ATTEMPTS) {
            isLockedDueTOLoginAttempts = true;
          }
        }
        if (isLocked && isLockedDueTOLoginAttempts) {
          // only unlock users that are locked due to too many login attempts, not for other reasons
          _logger.log(Level.SEVERE, "IPF login module trying to unlock soft-locked user " + userName);
          // userInfo is not reloaded after the unlock. Commit and abort use the status loaded in
          // initialize.
          ipfApi.unlock(userId, null, null);
        }
      }

      // Under JAAS, false means this module is ignored when the overall outcome is decided,
      // whether or not an unlock happened.
      return false;
    }
    catch (PasswordManagementException e) {
      // A failed unlock is only logged and does not stop the login.
      _logger.log(Level.SEVERE, "IPF login module could not unlock soft-locked user " + userName, e);
      return false;
    }

  }

  /**
   * This method implements JAAS LoginModule commit method. If the user is locked or disabled, an exception is thrown.
   * Otherwise the user status is updated for a successful login attempt.
   *
   * @return true or false
   * @throws LoginException
   */
  @Override
  public boolean commit() throws LoginException {

    _logger.finest("IPF login module -- > commit is being called. IPF Api instance is: " + this.ipfApi);

    if (Util.isServerBooting(this.sType) || !Util.isDSTargetedOnCurrentServer()) {
      _logger.finest("Server is starting OR required DS is not targeted on this server. Returning false");
      return false;
    }
    
    String userName = null;
    try {
      userName = getUserName(callbackHandler);
    }
    catch (LoginException e) {
      // No user name available from the callback; do not take part
      _logger.log(Level.FINEST, "IPF login module could not retrieve login info from callback, returning false", e);
      return false;
    }

    // Unlike login, commit throws when state is missing, so the login fails instead of this module
    // being skipped.
    if (ipfApi == null) {
      _logger.finest("In commit: IPF Api instance is NULL, throwing login exception to abort the login process.");
      throw new LoginException("Could NOT commit as IPF Api instance is NULL");
    }

    if (pp == null) {
      _logger.finest("In commit: password policy instance is NULL, throwing login exception to abort the login process.");
      throw new LoginException("Could NOT commit as password policy instance is NULL");
    }
    if (userInfo == null) {
      _logger.finest("In commit: userInfo instance is NULL, throwing login exception to abort the login process.");
      throw new LoginException("Could NOT commit as userInfo instance is NULL");
    }

    try {
      _logger.log(Level.FINEST, "In commit : info for " + userName + " : " + userInfo);
      // locked or disabled users must not log in
      UserStatus userStatus = userInfo.getStatus();
      // This check uses the status loaded in initialize, so a locked or disabled user is rejected
      // even when other modules succeeded.
      if (userStatus.isLockedFlag() || !userStatus.isEnabledFlag()) {
        throw new LoginException(userName + " is locked or disabled");
      }
      // The successful attempt is applied under the loaded policy, then persisted with setInfo.
      userStatus.updateForLoginAttempt(true, pp);
      userInfo.setStatus(userStatus);
      this.ipfApi.setInfo(userInfo, 1, true, null);

      return true;
    }
    catch (PasswordManagementException e) {
      _logger.log(Level.SEVERE, "IPF login module could not update user status via IPF for successful login for "
          + userName, e);
      // A failed status update only returns false; the login is not rejected.
      return false;
    }
  }

  /**
   * This method implements JAAS LoginModule abort method. If the user is neither locked nor disabled, the user status
   * is updated for an unsuccessful login attempt.
   *
   * @return true or false
   * @throws LoginException
   */
  @Override
  public boolean abort() throws LoginException {

    _logger.finest("IPF login module -- > abort is being called. IPF Api instance is: " + this.ipfApi);

    if (Util.isServerBooting(this.sType) || !Util.isDSTargetedOnCurrentServer()) {
      _logger.finest("Server is starting OR required DS is not targeted on this server. Returning false");
      return false;
    }

    String userName = null;
    try {
      userName = getUserName(callbackHandler);
    }
    catch (LoginException e) {
      // No user name available from the callback; do not take part
      _logger.log(Level.FINEST, "IPF login module could not retrieve login info from callback, returning false", e);
      return false;
    }

    if (ipfApi == null) {
      _logger.finest("IPF Api instance is NULL, throwing login exception to abort the login process.");
      throw new LoginException("Could NOT abort as IPF Api instance is NULL");
    }

    if (pp == null) {
      _logger.finest("password policy instance is NULL, throwing login exception to abort the login process.");
      throw new LoginException("Could NOT abort as password policy instance is NULL");
    }
    if (userInfo == null) {
      _logger.finest("userInfo instance is NULL, throwing login exception to abort the login process.");
      throw new LoginException("Could NOT abort as userInfo instance is NULL");
    }

    try {
      UserStatus userStatus = userInfo.getStatus();
      _logger.log(Level.FINEST, "In abort : Info for " + userName + " : " + userInfo);
      // only record the failed attempt for users that are neither locked nor disabled
      if (!userStatus.isLockedFlag() && userStatus.isEnabledFlag()) {
        userInfo.getStatus().updateForLoginAttempt(false, pp);
        this.ipfApi.setInfo(userInfo, 1, true, null);
      }
      return true;
    }
    catch (PasswordManagementException e) {
      _logger.log(Level.SEVERE,
          "IPF login module could not update user status via IPF for unsuccessful login for " + userName, e);
      return false;
    }
  }

  /**
   * This method implements JAAS LoginModule logout method.
   *
   * @return false
   */
  @Override
  public boolean logout() {
    // Logout removes nothing from the subject and reports that it took no part.
    return false;
  }

  /**
   * Utility method to get the user name
   *
   * @param callbackHandler
   * @return username
   * @exception LoginException
   */
  protected String getUserName(CallbackHandler callbackHandler) throws LoginException {
    // Only the name is requested. A null name, an IOException or an unsupported callback becomes a
    // LoginException, and each phase catches it to skip.
    Callback[] callbacks = { new NameCallback("username: ") };
    // Interrogate the callback handler
    try {
      callbackHandler.handle(callbacks);
    }
    catch (IOException e) {
      throw new LoginException(e.toString());
    }
    catch (UnsupportedCallbackException e) {
      throw new LoginException(e.toString() + " " + e.getCallback().toString());
    }
    String userName = ((NameCallback) callbacks[0]).getName();
    if (userName == null) {
      throw new LoginException("Username not supplied.");
    }
    return userName;
  }

}
