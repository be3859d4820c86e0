/*
 * Authenticates users against an IdentityStore and returns their role names as a set of strings.
 * authenticate chooses the path from the password prefix: plain passwords are salted, encrypted
 * and compared with the stored value, which updates the failed-attempt counters, while
 * "xlSigned::" tokens are checked as signed messages bound to the login. Both paths first load the
 * user through getUserFromIDStore, which rejects disabled and locked accounts. Password logins add
 * password and challenge status roles to the user's own roles; signature logins do not. The
 * remaining methods forward directory queries to the store, log failures, and rethrow the original
 * exception.
 */
package oracle.iam.platform.auth.impl;

import com.selmedor.xl.crypto.Base64;
import com.selmedor.xl.crypto.tcCryptoException;
import com.selmedor.xl.crypto.tcCryptoFactory;
import com.selmedor.xl.crypto.tcCryptoUtil;
import com.selmedor.xl.crypto.tcSignatureMessage;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import oracle.iam.platform.Role;
import oracle.iam.platform.auth.api.IdentityStore;

public class Authenticator
{
  public static Logger logger = Logger.getLogger("OIM Authenticator");
  private IdentityStore idStore;
  /**
   * Shared by every caller of getInstance(ProviderConfig); later calls return this instance
   * whatever parameters they pass.
   */
  private static Authenticator INSTANCE;

  public static synchronized Authenticator getInstance(ProviderConfig connectionParams) throws LoginException {
    if (INSTANCE == null) {
      INSTANCE = new Authenticator(connectionParams);
    }
    return INSTANCE;
  }

  private Authenticator(ProviderConfig connectionParams) throws LoginException
  {
    if (connectionParams == null) {
      logger.severe("Connection params not passed");
      throw new IllegalArgumentException("Invalid connection params passed");
    }
    this.idStore = DBStore.getInstance(connectionParams);
    // Sets the crypto key store provider names through a static setter as a side effect of
    // building the shared instance.
    tcCryptoFactory.setKeystoreProviderNames(connectionParams.getPKIKeyStoreProviderName(), connectionParams.getSymmetricKeyKeystoreProviderName());
  }

  /**
   * Unlike the ProviderConfig overload, this builds a new instance on every call and does not
   * touch INSTANCE.
   */
  public static Authenticator getInstance(IdentityStore idStore) {
    return new Authenticator(idStore);
  }

  public Authenticator(IdentityStore idStore) {
    this.idStore = idStore;
  }

  public Set<String> assertUser(String userLogin)
    throws LoginException
  {
    User user = getUserFromIDStore(userLogin);
    return getAllRoles(user);
  }

  /**
   * Any password beginning with "xlSigned::" is treated as a signature, even if a user chose such
   * a password.
   */
  public Set<String> authenticate(String userLogin, char[] userPassword)
    throws LoginException
  {
    if (isPasswordSignature(userPassword)) {
      return authenticateWithSignature(userLogin, userPassword);
    }
    return authenticateWithPassword(userLogin, userPassword);
  }

  public Set<String> authenticateWithPassword(String userLogin, char[] userPassword) throws LoginException
  {
    if (!isValidPassword(userPassword))
    {
      throw new LoginException("User password is not proper");
    }
    if (!isPasswordSignature(userPassword))
    {
      User user = getUserFromIDStore(userLogin);
      String password = user.getPassword();
      // The stored password may carry a salt prefix separated by ':'
      String[] saltAndString = password.split(":", 2);
      // Example: a stored value of "abc:XYZ" splits into two parts, so index is 1 and salt is
      // "abc"; "XYZ" without a colon gives one part and a null salt.
      int index = saltAndString.length - 1;
      String salt = null;
      if (index == 1) {
        salt = saltAndString[0];
      }
      String encryptedPassword = encrypt(userPassword, salt);
      userPassword = null;
      // The plain password is encrypted with the stored salt and the result is compared with the
      // stored value through isCorrectPassword.
      if (user.isCorrectPassword(encryptedPassword))
      {
        // Counters are reset only when one of them is non-zero, so a clean account causes no store
        // write.
        if ((user.getLoginAttempts() > 0) || (user.getPasswordResetAttempts() > 0))
        {
          this.idStore.clearLoginAttempts(userLogin);
        }
        return getAllRoles(user);
      }
      // Example: with 2 recorded failures this checks 3; if 3 is over the limit, the account is
      // locked as the attempt is counted.
      if (this.idStore.exceedsMaxLoginAttempts(user.getLoginAttempts() + 1)) {
        this.idStore.incrementLoginAttemptsAndLockUser(userLogin);
      }
      else {
        this.idStore.incrementLoginAttempts(userLogin);
      }
      logger.severe("Authentication of user " + userLogin + " failed because of invalid password");

      throw new LoginException("Authentication of user " + userLogin + " failed because of invalid password");
    }
    throw new LoginException("User password is not proper");
  }

  private String encrypt(char[] password, String salt)
    throws LoginException
  {
    try
    {
      // Uses the key alias "DBSecretKey" and UTF-8, so the stored value must have been produced
      // with the same key and encoding.
      return tcCryptoUtil.encrypt(password, "DBSecretKey", "UTF-8", new tcCryptoUtil.Salt(salt));
    }
    catch (tcCryptoException tce)
    {
      logger.severe("Error encrypting password");
      throw new LoginException("Error encrypting password " + tce);
    }
  }

  private boolean isValidPassword(char[] userPassword)
  {
    if (userPassword == null)
    {
      return false;
    }
    if (userPassword.length <= 0) {
      return false;
    }
    return true;
  }

  /**
   * A valid signature also clears the counters, but an invalid one does not increment them, unlike
   * the password path.
   */
  public Set<String> authenticateWithSignature(String userLogin, char[] userSignature)
    throws LoginException
  {
    if (!isValidPassword(userSignature))
    {
      throw new LoginException("User password is not proper");
    }
    if (isPasswordSignature(userSignature))
    {
      User user = getUserFromIDStore(userLogin);

      if (correctSignature(userLogin, userSignature))
      {
        if ((user.getLoginAttempts() > 0) || (user.getPasswordResetAttempts() > 0))
        {
          this.idStore.clearLoginAttempts(userLogin);
        }
        // Returns only the user's own roles, without the password or challenge status roles that
        // getAllRoles adds.
        return getEssentialRoles(user);
      }
      logger.severe("Authentication of user " + userLogin + " failed because of invalid signature");

      throw new LoginException("Authentication of user " + userLogin + " failed because of invalid signature");
    }

    throw new LoginException("User password is not proper");
  }

  private boolean correctSignature(String userLogin, char[] passwd)
  {
    // Skips the 10-character prefix and Base64-decodes the rest before parsing it as a signed
    // message.
    byte[] tmpB = Base64.getDecoded(new String(passwd).substring("xlSigned::".length()));

    try {
      tcSignatureMessage msg = tcCryptoUtil.getSignedMessage(tmpB);

      // The signature must verify and the message must name this login, so a token signed for
      // another user is refused.
      if (!tcCryptoUtil.verifySignature(msg) || !msg.isFor(userLogin)) {
        logger.severe("Invalid certificate");
        return false;
      }
    } catch (tcCryptoException e) {
      logger.severe("Invalid certificate");
      return false;
    } catch (IndexOutOfBoundsException e) {
      logger.severe("Not a proper signature");

      return false;
    }
    tmpB = null;
    return true;
  }

  private boolean isPasswordSignature(char[] usrPasswd)
  {
    char[] signed = "xlSigned::".toCharArray();

    // Inputs shorter than the 10-character prefix cannot match.
    if (usrPasswd.length < signed.length) return false;

    int sentinel = 0;
    while (sentinel < signed.length) {
      if (usrPasswd[sentinel] != signed[sentinel])
      {
        return false;
      }
      sentinel++;
    }
    return true;
  }

  public User getUserFromIDStore(String userLogin)
    throws LoginException
  {
    User user = this.idStore.getUser(userLogin);

    // Disabled is checked before locked, so a user who is both gets the disabled message.
    if (user.isDisabled())
    {
      throw new LoginException("User " + userLogin + " is disabled");
    }
    if (user.isLocked()) {
      // A locked user whose reset attempts are still within the limit gets the "soft locked"
      // message, otherwise "is locked"; either way the login fails.
      if (!this.idStore.exceedsPasswordResetAttempts(user.getPasswordResetAttempts()))
      {
        logger.severe("User " + userLogin + " soft locked");
        throw new LoginException("User " + userLogin + " soft locked");
      }

      logger.severe("User " + userLogin + " is locked");
      throw new LoginException("User " + userLogin + " is locked");
    }

    return user;
  }

  public List<String> getUsers(String pattern, int limit)
    throws Exception
  {
    List<String> results;
    try
    {
      // Each directory method follows this pattern: call the store, log the exception's cause at
      // SEVERE with context, and rethrow the same exception.
      results = this.idStore.getUsers(pattern, limit);
    } catch (Exception e) {
      logger.log(Level.SEVERE, getClass().getName() + 
        "Exception in fetching Users for the pattern : " + pattern, e.getCause());
      throw e;
    }
    return results;
  }

  public List getGroups(String pattern, int limit)
    throws Exception
  {
    List results;
    try
    {
      results = this.idStore.getGroups(pattern, limit);
    } catch (Exception e) {
      logger.log(Level.SEVERE, getClass().getName() + 
        "Exception in fetching groups for the pattern : " + pattern, e.getCause());
      throw e;
    }
    return results;
  }

  public String getGroupDisplayName(String groupSecurityName) throws Exception
  {
    String results;
    try
    {
      results = this.idStore.getGroupDisplayName(groupSecurityName);
    } catch (Exception e) {
      logger.log(Level.SEVERE, getClass().getName() + 
        "Exception in fetching group for groupName : " + groupSecurityName, e.getCause());
      throw e;
    }
    return results;
  }

  public String getUniqueGroupId(String groupSecurityName) throws Exception
  {
    String results;
    try
    {
      results = this.idStore.getGroupDisplayName(groupSecurityName);
    } catch (Exception e) {
      logger.log(Level.SEVERE, getClass().getName() + 
        "Exception in fetching uniqueGroupId for groupName : " + groupSecurityName, e.getCause());
      throw e;
    }
    return results;
  }

  public List<String> getUniqueGroupIds(String uniqueUserId) throws Exception
  {
    try {
      // Returns the store's list directly; a failure is logged with the user id and rethrown.
      return this.idStore.getUniqueGroupIds(uniqueUserId);
    } catch (Exception e) {
      logger.log(Level.SEVERE, getClass().getName() + 
        "Exception in fetching getUniqueGroupIds for userId : " + uniqueUserId, e.getCause());
      throw e;
    }
  }

  public String getGroupSecurityName(String uniqueGroupId)
    throws Exception
  {
    String results;
    try
    {
      // The id is passed through unchanged; on failure the log message names it as groupName.
      results = this.idStore.getGroupSecurityName(uniqueGroupId);
    } catch (Exception e) {
      logger.log(Level.SEVERE, getClass().getName() + 
        "Exception in fetching groupSecurityName for groupName : " + uniqueGroupId, e.getCause());
      throw e;
    }
    return results;
  }

  public List<String> getUsersNames(String groupSecurityName, int limit)
    throws Exception
  {
    List<String> results;
    try
    {
      // The limit is passed to the store unchanged.
      results = this.idStore.getUsersNames(groupSecurityName, limit);
    } catch (Exception e) {
      logger.log(Level.SEVERE, getClass().getName() + 
        "Exception in fetching Users for the groupSecurityName : " + groupSecurityName, e.getCause());
      throw e;
    }
    return results;
  }

  private Set<String> getAllRoles(User user) {
    // Status roles are added to the set that user.getOIMRoles returns.
    Set<String> roles = getEssentialRoles(user);
    boolean isChallengeQuestionsDisabledForOIM = false;
    try
    {
      // If this lookup fails, the flag stays false, so challengenotset can still be added below.
      isChallengeQuestionsDisabledForOIM = this.idStore.isChallengeQuestionsDisabledForOIM();
    } catch (Exception e) {
      logger.log(Level.SEVERE, getClass().getName(), e.getCause());
    }

    // Only one password status role is added, checked in this order: mustchangepasswd, then
    // pswdexpired, then pswdexpirewarn.
    if (user.mustChangePassword()) {
      roles.add(Role.mustchangepasswd.name());
    } else if (user.isPasswordExpired())
      roles.add(Role.pswdexpired.name());
    else if (user.warnForExpiredPassword()) {
      roles.add(Role.pswdexpirewarn.name());
    }
    // Added independently of the password status, unless challenge questions are disabled.
    if ((!isChallengeQuestionsDisabledForOIM) && (!user.isChallengeResponseSet())) {
      roles.add(Role.challengenotset.name());
    }
    return roles;
  }

  private Set<String> getEssentialRoles(User user) {
    return user.getOIMRoles();
  }
}
