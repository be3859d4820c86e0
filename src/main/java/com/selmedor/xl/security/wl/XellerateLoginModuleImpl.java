/*
 * Implements a JAAS login module that authenticates a user name and password and records the
 * resulting WebLogic user and group principals. The steps follow the JAAS order: initialize keeps
 * the subject and callback handler; login asks the handler for both credentials, screens them, and
 * calls Authenticate.connect; commit copies the collected principals into the subject; abort and
 * logout remove them again. Some tcLoginException codes from connect do not fail the login;
 * instead they add a status group next to the user principal. Three fields carry state between
 * these calls: loginSucceeded, principalsInSubject and principalsForSubject.
 */
package com.selmedor.xl.security.wl;

import com.selmedor.util.logging.Logger;
import com.selmedor.xl.security.Authenticate;
import com.selmedor.xl.security.tcLoginException;
import com.selmedor.xl.util.logging.LoggerMessages;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import oracle.iam.platform.Role;

import weblogic.security.principal.WLSGroupImpl;
import weblogic.security.principal.WLSUserImpl;

public final class XellerateLoginModuleImpl
implements LoginModule
{
  private static Logger logger = Logger.getLogger("Xellerate.AccountManagement");
  private Subject subject;
  private CallbackHandler callbackHandler;
  /**
   * Set by login and read by commit, which adds principals only when it is true, and by abort,
   * which returns it.
   */
  private boolean loginSucceeded = false;
  /**
   * True only between a commit that added principals and the abort or logout that removes them, so
   * the same principals are never removed twice.
   */
  private boolean principalsInSubject;
  /**
   * Raw Vector that collects the WLSUserImpl first and then any status groups; commit adds all of
   * them to the subject at once.
   */
  private Vector principalsForSubject = new Vector();
  /**
   * Holds the tcLoginException from connect. The catch assigns it to this LoginException field, so
   * tcLoginException is a LoginException subtype, and the switch below casts it back to read its
   * code.
   */
  private LoginException loginError;

  /**
   * Must run before login, because getCallbacks reads the handler stored here; sharedState and
   * options are ignored.
   */
  public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options)
  {
    logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "XellerateLoginModuleImpl/initialize"));

    this.subject = subject;
    this.callbackHandler = callbackHandler;

    logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "XellerateLoginModuleImpl/initialize"));
  }

  public boolean login()
    throws LoginException
  {
    logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "XellerateLoginModuleImpl/login"));
    Callback[] callbacks = getCallbacks();

    String userName = getUserName(callbacks);
    char[] password = getPassword(userName, callbacks);

    logger.info(LoggerMessages.getMessage("DataValueInfo", "userName", userName));

    // Empty names or passwords, and passwords that begin with the signed prefix, never reach
    // connect and fail below.
    if (isValidCredentials(userName, password))
    {
      try
      {
        logger.debug(LoggerMessages.getMessage("DataInfoDebug", "XellerateLoginModuleImpl/login", "Calling Authenticate [Without Java:]"));

        Authenticate auth = new Authenticate();
        // A normal return leaves loginError null. A tcLoginException does not end the login here;
        // its code is checked after the principal is added.
        auth.connect(userName, password); }
      catch (tcLoginException e) {
        this.loginError = e;
      }
      catch (Exception ex) {
        logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "XellerateLoginModuleImpl/login", ex.getMessage()), ex);
        // A LoginException is rethrown unchanged; any other exception is wrapped so the caller
        // only sees LoginException.
        if ((ex instanceof LoginException))
          throw ((LoginException)ex);
        throw new LoginException(ex.getMessage());
      }
      catch (Throwable th) {
        logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "XellerateLoginModuleImpl/login", th.getMessage()), th);
        throw new LoginException(th.getMessage());
      }

      // Marked as succeeded before the error code is examined; the default branch below sets it
      // back to false.
      this.loginSucceeded = true;
      this.principalsForSubject.add(new WLSUserImpl(userName));
      logger.debug(LoggerMessages.getMessage("DataMethodDebug", "XLDBRegistry/getUsersForGroup", "userName", userName));
      if (this.loginError != null)
      {
        // Password and challenge status codes are mapped to groups; any other code fails the login
        switch (((tcLoginException)this.loginError).inExceptionCode) {
        // For example, code 1082 adds both challengenotset and mustchangepasswd, while 1075, 1076,
        // 1080 and 1081 each add one group.
        case 1075:
          this.principalsForSubject.add(new WLSGroupImpl(Role.pswdexpired.name()));
          break;
        case 1076:
          this.principalsForSubject.add(new WLSGroupImpl(Role.pswdexpirewarn.name()));
          break;
        case 1080:
          this.principalsForSubject.add(new WLSGroupImpl(Role.challengenotset.name()));
          break;
        case 1081:
          this.principalsForSubject.add(new WLSGroupImpl(Role.mustchangepasswd.name()));
          break;
        case 1082:
          this.principalsForSubject.add(new WLSGroupImpl(Role.challengenotset.name()));
          this.principalsForSubject.add(new WLSGroupImpl(Role.mustchangepasswd.name()));
          break;
        default:
          this.loginSucceeded = false;
          throw new LoginException(this.loginError.getMessage());
        }
      }

      logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "XellerateLoginModuleImpl/login"));
      return this.loginSucceeded;
    }
    // Reached only when isValidCredentials rejected the input; the same message is logged and then
    // thrown.
    logger.debug(LoggerMessages.getMessage("DataValueInfo", "XellerateLoginModuleImpl/login", "username/password", "<empty> or signed"));

    throw new LoginException(LoggerMessages.getMessage("DataValueInfo", "XellerateLoginModuleImpl/login", "username/password", "<empty> or signed"));
  }

  public boolean commit() throws LoginException
  {
    logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "XellerateLoginModuleImpl/commit"));

    // A failed or missing login leaves the subject untouched and returns false.
    if (this.loginSucceeded)
    {
      this.subject.getPrincipals().addAll(this.principalsForSubject);
      this.principalsInSubject = true;

      logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "XellerateLoginModuleImpl/commit"));
      return true;
    }
    return false;
  }

  public boolean abort() throws LoginException
  {
    logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "XellerateLoginModuleImpl/abort"));

    // Removes principals only if commit actually added them, so calling abort before commit
    // changes nothing in the subject.
    if (this.principalsInSubject)
    {
      this.subject.getPrincipals().removeAll(this.principalsForSubject);
      this.principalsInSubject = false;
    }

    logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "XellerateLoginModuleImpl/abort"));
    // Returns whether this module's own login had succeeded, even when it has just removed its
    // principals.
    return this.loginSucceeded;
  }

  public boolean logout()
    throws LoginException
  {
    logger.debug(LoggerMessages.getMessage("DataInfoDebug", "XellerateLoginModuleImpl/logout", "should never be called"));

    // Uses the same guard as abort, so calling logout after an abort or a second time is harmless.
    if (this.principalsInSubject)
    {
      this.subject.getPrincipals().removeAll(this.principalsForSubject);
      this.principalsInSubject = false;
    }
    return true;
  }

  private void throwLoginException(String msg)
    throws LoginException
  {
    logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "XellerateLoginModuleImpl/throwLoginException", msg));
    throw new LoginException(msg);
  }

  private void throwFailedLoginException(String msg)
    throws FailedLoginException
  {
    logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "XellerateLoginModuleImpl/throwFailedLoginException", msg));
    throw new FailedLoginException(msg);
  }

  /**
   * Both callbacks go to the handler in a single handle call. A null handler, an I/O error or an
   * unsupported callback all end as LoginException.
   */
  private Callback[] getCallbacks() throws LoginException
  {
    logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "XellerateLoginModuleImpl/getCallbacks"));

    if (this.callbackHandler == null)
    {
      throwLoginException("No CallbackHandler Specified");
    }
    // getUserName reads index 0 and getPassword reads index 1, so the two slots must keep these
    // types.
    Callback[] callbacks = new Callback[2];
    callbacks[1] = new PasswordCallback("password: ", false);
    callbacks[0] = new NameCallback("username: ");
    try
    {
      this.callbackHandler.handle(callbacks);
    }
    catch (IOException e) {
      logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "XellerateLoginModuleImpl/getCallbacks", e.getMessage()), e);
      throw new LoginException(e.toString());
    }
    catch (UnsupportedCallbackException e) {
      logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "XellerateLoginModuleImpl/getCallbacks", e.getMessage()), e);
      // throwLoginException always throws, so the return below is never reached on this path.
      throwLoginException(e.toString() + " " + e.getCallback().toString());
    }

    logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "XellerateLoginModuleImpl/getCallbacks"));
    return callbacks;
  }

  private String getUserName(Callback[] callbacks)
    throws LoginException
  {
    // A null name fails here; an empty name passes and is rejected later by isValidCredentials.
    String userName = ((NameCallback)callbacks[0]).getName();
    if (userName == null)
    {
      logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "XLDBRegistry/throwFailedLoginException", "Username not supplied."));

      throwLoginException("Username not supplied.");
    }
    logger.debug(LoggerMessages.getMessage("DataMethodDebug", "XellerateLoginModuleImpl/getUserName", "userName", userName));

    return userName;
  }

  private char[] getPassword(String userName, Callback[] callbacks)
    throws LoginException
  {
    logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "XellerateLoginModuleImpl/getPasswordHave"));

    PasswordCallback passwordCallback = (PasswordCallback)callbacks[1];

    char[] password = passwordCallback.getPassword();
    // The JDK PasswordCallback hands out a copy of its password, so clearing wipes only the
    // callback's array and the returned copy stays usable.
    passwordCallback.clearPassword();

    logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "XellerateLoginModuleImpl/getPasswordHave"));
    return password;
  }

  private boolean isValidCredentials(String userName, char[] password)
  {
    boolean isValid = false;
    // All five conditions must hold; for example, a non-empty password beginning with "xlSigned::"
    // is refused even with a valid name.
    if ((userName != null) && (userName.length() != 0) && (password != null) && (password.length != 0) && (!passwordStartsWith(password, "xlSigned::")))
    {
      isValid = true;
    }
    return isValid;
  }

  private boolean passwordStartsWith(char[] password, String startsWith)
  {
    // Compares character by character up to the prefix length, e.g. "xlSigned::abc" gives true,
    // "xlSign" is shorter and gives false, "xlSignedXX" stops at the first mismatch.
    boolean isTrue = true;
    char[] startString = startsWith.toCharArray();

    if (password.length < startString.length)
    {
      return false;
    }

    for (int i = 0; i < startString.length; i++)
    {
      if (password[i] != startString[i])
      {
        isTrue = false;
        break;
      }
    }

    return isTrue;
  }
}
