/*
 * Authenticates a login against the usr table, reached through a data source looked up by JNDI.
 * Ordinary passwords are encrypted and compared with the stored value, which may carry a salt
 * prefix. Passwords that start with "xlSigned::" are instead checked as signed messages. connect
 * reads limits from the pty table, loads the user row, checks the disabled and locked flags, then
 * verifies the credential and maintains the failed-attempt counter and the lock columns. After
 * that it checks expiry, the warning date, challenge answers and the forced password change. Every
 * database step opens and closes its own connection; the only shared state is the static sqlHint,
 * cached after its first successful lookup.
 */
package com.selmedor.xl.security;

import com.selmedor.util.logging.Logger;
import com.selmedor.xl.crypto.Base64;
import com.selmedor.xl.crypto.tcCryptoException;
import com.selmedor.xl.crypto.tcCryptoUtil;
import com.selmedor.xl.crypto.tcSignatureMessage;
import com.selmedor.xl.util.logging.LoggerMessages;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class Authenticate {

  /**
   * Static, so every instance writes to the same logger.
   */
  private static Logger logger = Logger.getLogger("Xellerate.AccountManagement");
  private String source = "Authenticate";
  /**
   * Looked up again on every getConnection call; no data source is cached.
   */
  public static final String OIM_OPERATIONS_DB_JNDI_NAME = "jdbc/operationsDB";
  /**
   * Written to usr_manually_locked when connect itself locks an account after too many failed
   * logins.
   */
  public static final String MANUALLY_LOCKED_NO = "0";
  /**
   * Used both to recognise a locked row in connect and as the value written when the failure
   * threshold is reached.
   */
  public static final String ACCOUNT_STATUS_LOCKED = "1";
  /**
   * Static cache shared by all instances; null means the database type has not been determined
   * yet.
   */
  private static String sqlHint = null;

  public Authenticate() {
  }

  /**
   * Flag columns count as true only for the exact string "1"; null, "0" or "Y" all give false.
   */
  private boolean getBooleanProperty(String propertyName) {
    if (propertyName != null)
      return propertyName.equals("1");
    else
      return false;
  }


  /**
   * Loads the user's row and copies its flags and counters into a UserDetails. When no row
   * matches, the code goes to tcLoginExceptionUtil with code 1038, and the object's fields keep
   * Java defaults (null, 0, false).
   */
  private UserDetails getUserDetails(String usrLogin) throws tcLoginException{

      PreparedStatement preparedStatement = null;
      Connection ioConnection = null;
      ResultSet userRecords = null;
      UserDetails user = null;

      try {
          // The hint goes between the table name and the where clause, so on SQL Server the query
          // reads "from usr with (nolock) where". Deleted and 'Identity Only' accounts are
          // excluded.
          String psSql = "select usr_password, usr_key, usr_type, usr_change_pwd_at_next_logon, usr_pwd_warn_date, usr_disabled, usr_locked, usr_login_attempts_ctr, usr_pwd_reset_attempts_ctr from usr " + getSqlHint() + " where usr_login  = ? and usr_status!='Deleted' and usr_type!='Identity Only'";
          ioConnection = getConnection();
          preparedStatement = ioConnection.prepareStatement(psSql);
          // The login is upper-cased and trimmed before binding, so " jdoe " matches only a row
          // stored as "JDOE".
          usrLogin = usrLogin.toUpperCase().trim() ;
          preparedStatement.setString(1, usrLogin);
          userRecords = preparedStatement.executeQuery();
          // The object is created before the row check, so it exists for both the found and
          // not-found branches.
          user = new UserDetails();
          if (userRecords.next()) {
              // If several rows match, each one overwrites the fields, so the last row read wins.
              do {
                  // The normalized login is stored here, so checkUserForExceptionalConditions
                  // later queries expiry with the upper-cased value.
                  user.login = usrLogin;
                  user.loginAttempts = userRecords.getLong("usr_login_attempts_ctr");
                  user.pwdResetAttempts = userRecords.getLong("usr_pwd_reset_attempts_ctr");
                  user.password = userRecords.getString("usr_password");
                  user.locked = getBooleanProperty(userRecords.getString("usr_locked"));
                  user.disabled = getBooleanProperty(userRecords.getString("usr_disabled"));
                  user.changePwdAtNextLogon = getBooleanProperty(userRecords.getString("usr_change_pwd_at_next_logon"));
              } while (userRecords.next());
          } else {
              logger.error(LoggerMessages.getMessage("UserAccountNotFoundInfo", "Authenticate/connect"));
                  tcLoginExceptionUtil.createException(1038);
          }
      } catch (SQLException sqle) {
          // Database errors map to code 1006 and keep the SQLException as cause; naming failures
          // below become a plain tcLoginException.
          logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "Authenticate/connect", sqle.getMessage()), sqle);
          tcLoginExceptionUtil.createException(1006, sqle);
      } catch (NamingException e) {
          logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "Authenticate/connect", e.getMessage()), e);
          throw new tcLoginException();
      } catch (tcLoginException tce) {
          // Login errors raised in the try block pass out unchanged.
          throw tce;
      } finally {
          // Close errors are swallowed so they cannot replace the method's result or exception.
          // The connection is closed before the statement and the result set.
          try {
              if (ioConnection != null) {
                  closeConnection(ioConnection);
                  ioConnection = null;
              }
              if (preparedStatement != null) {
                  preparedStatement.close();
              }
              if (userRecords != null) {
                  userRecords.close();
              }
          } catch (Exception e) {
          }
      }
      return user;
  }


  /**
   * Checks run in a fixed order: locked (1070), disabled (1053), forced change (1081), then
   * password expiry (1075), which needs a database query. Only the expiry step touches the
   * database.
   */
  public void checkUserForExceptionalConditions(UserDetails user)throws tcLoginException {

      //User Account Locked
      if (user.locked) {
          tcLoginExceptionUtil.createException(1070);
      }
      //User Account Disabled
      if (user.disabled) {
          tcLoginExceptionUtil.createException(1053);
      }

      //Change Pwd at login(change pwd on login enabled)
      if (user.changePwdAtNextLogon) {
          tcLoginExceptionUtil.createException(1081);
      }

      //User Password Expired
      try {
          if (isPasswordExpired(user.login)) {
              tcLoginExceptionUtil.createException(1075);
          }
      } catch (tcLoginException e) {
          // Rethrowing here keeps a 1075 from being remapped to 1006 by the generic catch below.
          throw e;
      } catch (Exception e) {
          // Any other failure in the expiry check maps to 1006. This includes the "NOT FOUND"
          // SQLException and naming errors.
          tcLoginExceptionUtil.createException(1006);
      }
  }

  public void assertUserIdentity(String userLogin) throws tcLoginException {
    // This checks account state only; no password is involved.
    UserDetails user = getUserDetails(userLogin);
    checkUserForExceptionalConditions(user);
  }


	@Deprecated
  public void connect(String psUser, String psPassword)  throws tcLoginException{
      // Converts the String to a char array and keeps the default of counting failures against the
      // lock limit.
      connect(psUser, psPassword.toCharArray(), true);
  }

  public void connect(String psUser, char[] psPassword)  throws tcLoginException{
      // Defaults psLockUser to true, so a wrong password raises the stored failure counter.
      connect(psUser, psPassword, true);
  }

	@Deprecated
  public void connect(String psUser, String psPassword, boolean psLockUser) throws tcLoginException {
      connect(psUser, psPassword.toCharArray(), psLockUser);
  }

  /**
   * With psLockUser true, a wrong password increments usr_login_attempts_ctr and locks the account
   * once this attempt reaches the limit. With false, nothing is incremented, and the account locks
   * only if the stored counter already meets the limit.
   */
  public void connect(String psUser, char[] psPasswordchar, boolean psLockUser) throws tcLoginException {
      String psPassword;
      logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "Authenticate/connect"));
      // A null or empty password gets the same code as a wrong one (1029), before any database
      // access.
      if (null == psPasswordchar || psPasswordchar.length == 0) {
          logger.error(LoggerMessages.getMessage("UserAccountIncorrectPasswordInfo", "Authenticate/connect", psUser));
          tcLoginExceptionUtil.createException(1029);
      }

      Connection ioConnection = null;
      PreparedStatement preparedStatement = null;
      ResultSet moData = null;
      try {

          // Upper-cased but not trimmed, unlike getUserDetails.
          psUser = psUser.toUpperCase();
          // -1 is a placeholder until the property and user values are read.
          long mlMaxLoginAttempts = -1;
          long mlMaxPasswordResetAttempts = -1;
          long mlLoginAttempts = -1;
          long mlPasswordResetAttempts = -1;
          String msUsrLocked = null;
          String msUsrDisabled = null;
          String msPassword = null;
          Date msPwdWarnDate = null;
          boolean mustChangePassword = false;

          String psSql = "select usr_password, usr_key, usr_type, usr_pwd_warn_date,usr_disabled, usr_locked, usr_login_attempts_ctr, usr_pwd_reset_attempts_ctr, usr_change_pwd_at_next_logon from usr " + getSqlHint() + " where usr_login  = ? and usr_status!='Deleted' and usr_type!='Identity Only'";

          //get the max login attempts and max password reset attempts from property table

          mlMaxLoginAttempts = Long.parseLong(getPropertyValue("XL.MaxLoginAttempts"));
          // Both limits are parsed as long. A non-numeric value throws NumberFormatException,
          // which reaches the generic catch and becomes a plain tcLoginException.
          mlMaxPasswordResetAttempts = Long.parseLong(getPropertyValue("XL.MaxPasswordResetAttempts"));

          //get the password and other user details from user table
          ioConnection = getConnection();

          preparedStatement = ioConnection.prepareStatement(psSql);
          preparedStatement.setString(1, psUser);
          moData = preparedStatement.executeQuery();
          // An int copy of the counter, used only to decide whether a reset write is needed after
          // success.
          int usrLoginAttemptsCtr = 0;
          // Stays true only if the query matched no row.
          boolean isResultSetEmpty = true;

          if (moData.next()) {
              do {
                  isResultSetEmpty = false;
                  mlLoginAttempts = moData.getLong("usr_login_attempts_ctr");
                  mlPasswordResetAttempts = moData.getLong("usr_pwd_reset_attempts_ctr");
                  msUsrLocked = moData.getString("usr_locked");
                  msUsrDisabled = moData.getString("usr_disabled");
                  msPwdWarnDate = moData.getDate("usr_pwd_warn_date");
                  msPassword = moData.getString("usr_password");
                  mustChangePassword = getBooleanProperty(moData.getString("usr_change_pwd_at_next_logon"));
                  usrLoginAttemptsCtr = moData.getInt("usr_login_attempts_ctr");
              } while (moData.next());
          }

          // The read resources are released now because each later step opens its own connection.
          // They are nulled so the finally block finds nothing left to close.
          moData.close();
          moData = null;
          preparedStatement.close();
          preparedStatement = null;

          closeConnection(ioConnection);
          ioConnection = null;

          // Checks run in this order: not found, disabled, locked, then the credential.
          if (isResultSetEmpty) {
              logger.error(LoggerMessages.getMessage("UserAccountNotFoundInfo", "Authenticate/connect", psUser));
              tcLoginExceptionUtil.createException(1038);
          }

          if (msUsrDisabled != null && msUsrDisabled.equals("1")) {
              logger.error(LoggerMessages.getMessage("UserAccountDisabledInfo", "Authenticate/connect", psUser));
              tcLoginExceptionUtil.createException(1053);
          }

          // The locked code depends on reset attempts. Example: with a maximum of 3 resets, a
          // counter of 1 gives 1071 and a counter of 3 gives 1070.
          if (msUsrLocked.equals(ACCOUNT_STATUS_LOCKED)) {
              if (mlPasswordResetAttempts < mlMaxPasswordResetAttempts) {
                  logger.error(LoggerMessages.getMessage("UserAccountExceededLoginAndLockedInfo", "Authenticate/connect", psUser));
                  tcLoginExceptionUtil.createException(1071);
              } else {
                  logger.error(LoggerMessages.getMessage("UserAccountExceededPasswordResetAndLockedInfo", "Authenticate/connect", psUser));
                  tcLoginExceptionUtil.createException(1070);
              }
          }
          // Check if it is signature based login request
          String signaturePrefix = "xlSigned::";
          boolean signedMsg = true;
          // A signed login needs a password strictly longer than the prefix that begins with it.
          // The bare string "xlSigned::" is treated as an ordinary password. The comparison works
          // on the char array directly.
          if (psPasswordchar.length > signaturePrefix.length()) {
              for (int i = 0; i < signaturePrefix.length(); i++) {
                  if (psPasswordchar[i] != signaturePrefix.charAt(i)) {
                      signedMsg = false;
                      break;
                  }
              }
          } else {
              signedMsg = false;
          }
          if (signedMsg) {
              // Signed logins skip the password comparison and all counter updates, then continue
              // to the expiry checks.
              connectSignature(psUser, psPasswordchar);
          } else {
              // The stored value is split at its first colon only. "ab12:XYZ" gives the salt
              // "ab12", while a value with no colon gives index 0, which means no salt. The result
              // is compared with the whole stored string.
              String[] saltAndString = msPassword.split(":", 2);
              int index = saltAndString.length - 1;
              if (index == 0) {
                  psPassword = tcCryptoUtil.encrypt(psPasswordchar, "DBSecretKey","UTF-8",null);
              } else {
                  psPassword = tcCryptoUtil.encrypt(psPasswordchar, "DBSecretKey", "UTF-8",new tcCryptoUtil.Salt(saltAndString[0]));
              }

              if (!psPassword.equals(msPassword)) {
                  //Update the counter if this connect should lock the user and increment the usr_login_attempt_ctr
                    if(psLockUser) {
                    // The increment applies only to Active rows, while the select above excludes
                    // only Deleted and Identity Only rows.
                    String sqlToUpdateCntr = "update usr set usr_login_attempts_ctr=usr_login_attempts_ctr+1 where usr_login=? and usr_status='Active'";
                    writeStatement(sqlToUpdateCntr, psUser);
                    }

                    //if counter has reached the threshold, update usr_locked='1', usr_manually_locked = '0', usr_locked_on=currentDate
                    if ((psLockUser && ((mlLoginAttempts + 1) >= mlMaxLoginAttempts)) || (!psLockUser && ( mlLoginAttempts  >= mlMaxLoginAttempts))) {
                        //Generate usr_locked_on
                        ioConnection = getConnection();
                        // java.sql.Date, so usr_locked_on records the current moment through a
                        // date-typed parameter.
                        Date mdCurrentDate = new Date(System.currentTimeMillis());
                        String sql = "update usr set usr_locked=?, usr_manually_locked=?, usr_locked_on=? where usr_login=? and usr_status='Active'";
                        PreparedStatement pstmt = ioConnection.prepareStatement(sql);
                        pstmt.setString(1, ACCOUNT_STATUS_LOCKED);
                        pstmt.setString(2, MANUALLY_LOCKED_NO);
                        pstmt.setDate(3, mdCurrentDate);
                        pstmt.setString(4, psUser);
                        pstmt.executeUpdate();
                        pstmt.close();
                        closeConnection(ioConnection);
                        ioConnection = null;

                        tcLoginExceptionUtil.createException(1079);

                        //log and throw the exception
                        if (mlPasswordResetAttempts < mlMaxPasswordResetAttempts) {
                            logger.error(LoggerMessages.getMessage("UserAccountExceededLoginAndLockedInfo", "Authenticate/connect", psUser));
                            tcLoginExceptionUtil.createException(1071);
                        } else {
                            logger.error(LoggerMessages.getMessage("UserAccountExceededPasswordResetAndLockedInfo", "Authenticate/connect", psUser));
                            tcLoginExceptionUtil.createException(1070);
                        }
                    } else {
                        //log and throw the exception
                        logger.error(LoggerMessages.getMessage("UserAccountIncorrectPasswordInfo", "Authenticate/connect", psUser));
                        tcLoginExceptionUtil.createException(1029);
                            }
              }

//check user password expired
          boolean userPasswordExpired = isPasswordExpired(psUser);
          if (userPasswordExpired) {
              logger.error(LoggerMessages.getMessage("UserPasswordExpiredInfo", "Authenticate/connect", psUser));
              tcLoginExceptionUtil.createException(1075);
          }

          //check warning date
          Date CurrentDate = new Date(System.currentTimeMillis());
          // The check passes when no warning date is set or today is on or before it. Example: a
          // warning date of yesterday gives 1076.
          if (!((msPwdWarnDate == null) || (CurrentDate.compareTo(msPwdWarnDate) <= 0))) {
              tcLoginExceptionUtil.createException(1076);
          }

          // Counters are reset only when non-zero, which saves a write per login. These resets
          // match any non-Deleted row, not just Active ones.
          if (usrLoginAttemptsCtr != 0) {
              String sqlLoginCntr = "update usr set usr_login_attempts_ctr=0 where usr_login=? and usr_status!='Deleted'";
              writeStatement(sqlLoginCntr, psUser);
          }


          if (mlPasswordResetAttempts != 0) {
              String sqlUpdateCntr = "update usr set USR_PWD_RESET_ATTEMPTS_CTR=0 where usr_login=? and usr_status!='Deleted'";
              writeStatement(sqlUpdateCntr, psUser);
          }

          // A user with no stored challenge answers, while questions are not disabled, gets 1082
          // if a password change is also required, otherwise 1080.
          if (!isChallengeQuestionsSetForSelf(psUser) && (challengeQuestionsNotDisabledForOIM())) {
              // log and throw the exception
              logger.debug("ChallengeResponses not set for user " + psUser);
              if (mustChangePassword) {
                  tcLoginExceptionUtil.createException(1082);

              } else {
                  tcLoginExceptionUtil.createException(1080);
              }
          }

          // The forced password change is the last check made on the successful path.
          if (mustChangePassword) {
              tcLoginExceptionUtil.createException(1081);
          }
      }

      }catch (tcLoginException e) {
              // Login codes pass unchanged. Memory exhaustion maps to 1022, SQL errors to 1006,
              // and anything else (naming, parsing, crypto) becomes a plain tcLoginException.
              throw e;
      } catch (OutOfMemoryError me) {
          logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "Authenticate/connect", "Result too large for server"), me);
          tcLoginExceptionUtil.createException(1022);
      } catch (SQLException sqle) {
          logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "Authenticate/connect", sqle.getMessage()), sqle);
          tcLoginExceptionUtil.createException(1006, sqle);
      } catch (Exception e) {
          logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "Authenticate/connect", e.getMessage()), e);
          throw new tcLoginException();
      } finally {
          // On the normal path all of these are already null. This closes whatever an exception
          // left open, including the lock-update connection.
          cleanUpDBResources(preparedStatement, moData);
          if (ioConnection != null) {
              closeConnection(ioConnection);
          }
      }
      logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "Authenticate/connect"));
  }

  /**
   * Boolean.valueOf treats only "true", in any case, as true. A missing property or a failed read
   * therefore leaves challenge questions enabled and returns true.
   */
  public boolean challengeQuestionsNotDisabledForOIM() {
      boolean isChallengeQuestionsDisabledForOIM = false;
      String value = "";
      try {
          value = getPropertyValue("OIM.DisableChallengeQuestions");
          isChallengeQuestionsDisabledForOIM = Boolean.valueOf(value).booleanValue();
      } catch (Exception e) {
          logger.debug("Unable to read DisableChallengeQuestions property");
      }
      return (!isChallengeQuestionsDisabledForOIM);
  }

  /**
   * A null connection is ignored, and close errors are logged rather than thrown.
   */
  private void closeConnection(Connection ioConnection) {
      logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "Authenticate/closeConnection"));
      if (ioConnection != null) {
          try {
              ioConnection.close();
          } catch (Exception e) {
              logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "Authenticate/closeConnection", e.getMessage()), e);
          }
      }
      logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "Authenticate/closeConnection"));
  }

  /**
   * Returns true only when today is strictly after usr_pwd_expire_date; an empty date means not
   * expired. Example: an expiry date of today gives false, and yesterday gives true. The login is
   * bound as given, with no case change.
   */
  public boolean isPasswordExpired(String user_login) throws SQLException, NamingException {
      logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "Authenticate/isPasswordExpired"));

      Connection ioConnection = null;
      PreparedStatement preparedStatement = null;
      ResultSet moDataSet = null;

      try {
          Date mdPwExpireDate = null;
          Date mdCurrentDate = null;

          ioConnection = getConnection();
          String sql = "select usr_pwd_expire_date from usr " + getSqlHint() + " where usr_login=? and usr_status!='Deleted'";
          preparedStatement = ioConnection.prepareStatement(sql);
          preparedStatement.setString(1, user_login);
          moDataSet = preparedStatement.executeQuery();
          if (!moDataSet.next()) {
              logger.error(LoggerMessages.getMessage("UserLoginNotFoundInfo", "Authenticate/isPasswordExpired", user_login));
              // A missing row becomes an SQLException, which the callers map to 1006 or to a plain
              // tcLoginException.
              throw new SQLException("LOGIN " + user_login + " NOT FOUND");
          }
          mdPwExpireDate = moDataSet.getDate("usr_pwd_expire_date");
          // wasNull refers to the getDate just before it, so a null column takes this branch.
          if (moDataSet.wasNull() == true) {
              return false;
          } else {
              mdCurrentDate = new Date(System.currentTimeMillis());
              logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "Authenticate/isPasswordExpired"));
              if (mdCurrentDate.compareTo(mdPwExpireDate) <= 0) {
                  return false;
              } else {
                  return true;
              }
          }
      } finally {
          cleanUpDBResources(preparedStatement, moDataSet);
          closeConnection(ioConnection);
      }

  }

  public void connectSignature(String psName, char[] message) throws tcLoginException {
      logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "Authenticate/connectSignature"));
      // The prefix is dropped and the rest is decoded as Base64. Decoding runs outside the try
      // block, so its failures reach connect's generic catch rather than code 1048.
      char[] signedMessage = Arrays.copyOfRange(message, "xlSigned::".length(),message.length);
      byte[] tmpB = Base64.decode(signedMessage);
      tcSignatureMessage msg = null;
      try {
          msg = tcCryptoUtil.getSignedMessage(tmpB);
          boolean verified = tcCryptoUtil.verifySignature(msg);
          // Both the signature and the login it names must check out. psName arrives upper-cased
          // from connect.
          if (!verified || !msg.isFor(psName)) {
              logger.error("Invalid certificate");
              tcLoginExceptionUtil.createException(1048);
          }
      } catch (tcCryptoException e) {
          logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "Authenticate/connectSignature", e.getMessage()));
          tcLoginExceptionUtil.createException(1048);
      } catch (IndexOutOfBoundsException e) {
          logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "Authenticate/connectSignature", e.getMessage()), e);
          tcLoginExceptionUtil.createException(1048);
      }
      logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "Authenticate/connectSignature"));
  }

  /**
   * Runs an update whose only placeholder is bound to the user, on its own connection, and returns
   * the number of rows changed.
   */
  public int writeStatement(String psSql, String user) throws SQLException, NamingException {
      logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "Authenticate/writeStatement"));
      int retval = 0;
      PreparedStatement preparedStatement = null;
      Connection ioConnection = null;
      try {
          ioConnection = getConnection();
          preparedStatement = ioConnection.prepareStatement(psSql);
          preparedStatement.setString(1, user);
          retval = preparedStatement.executeUpdate();
      } finally {
          cleanUpDBResources(preparedStatement, null);
          closeConnection(ioConnection);
      }
      logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "Authenticate/writeStatement"));
      return retval;
  }

  /**
   * A new InitialContext is created per call and closed on both paths. The rethrown exception is
   * the original one; a narrower throws clause is allowed because Java's precise rethrow sees only
   * SQLException from getConnection.
   */
  private Connection getConnection() throws SQLException, NamingException {
      InitialContext ic = new InitialContext();
      DataSource xlds = (DataSource) ic.lookup(OIM_OPERATIONS_DB_JNDI_NAME);
      Connection con = null;
      try {
          con = xlds.getConnection();
      } catch (Exception e) {
          logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "Authenticate/getConnection", "Error while retrieving database connection.Please check for the follwoing\n Database srever is running.\n Datasource configuration settings are correct."), e);
          ic.close();
          throw e;
      }
      ic.close();
      return con;
  }


  /**
   * If several rows share the keyword, the last value read wins. When none match, code 1056 is
   * reported and the returned value is null.
   */
  private String getPropertyValue(String psKeyWord) throws tcLoginException, SQLException, NamingException {
      logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "Authenticate/getPropertyValue"));
      Connection ioConnection = null;
      PreparedStatement preparedStatement = null;
      ResultSet rs = null;
      String msValue = null;
      boolean isResultSetEmpty = true;
      try {
          ioConnection = getConnection();
          String sql = "select pty_key , pty_value from pty " + getSqlHint() + " where pty_keyword = ?";
          preparedStatement = ioConnection.prepareStatement(sql);
          preparedStatement.setString(1, psKeyWord);
          rs = preparedStatement.executeQuery();

          while (rs.next()) {
              isResultSetEmpty = false;
              msValue = rs.getString("pty_value");
          }
          if (isResultSetEmpty) {
              logger.info(LoggerMessages.getMessage("InvalidPropertyValue", "Authenticate/getPropertyValue", psKeyWord));
              tcLoginExceptionUtil.createException(1056);
              preparedStatement.close();
              msValue = null;
          }
      } finally {
          cleanUpDBResources(preparedStatement, rs);
          closeConnection(ioConnection);
      }
      logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "Authenticate/getPropertyValue"));
      return msValue;
  }

  /**
   * The first successful call reads the JDBC product name. Any name containing "MICROSOFT" gets
   * the SQL Server " with (nolock) " table hint, which reads without taking shared locks; other
   * databases get "". On failure, "" is returned without caching, so the next call tries again.
   */
  private String getSqlHint() {
      if (sqlHint != null) {
          return sqlHint;
      }
      Connection ioConnection = null;
      try {
          ioConnection = getConnection();
          String databaseProductName = ioConnection.getMetaData().getDatabaseProductName();

          if (databaseProductName.toUpperCase().indexOf("MICROSOFT") != -1) {
              sqlHint = " with (nolock) ";
          } else {
              sqlHint = "";
          }
      } catch (Exception e) {
          logger.error("Error in getting the hint for SQL Server", e);
          return "";
      } finally {
          closeConnection(ioConnection);
      }
      return sqlHint;
  }

  /**
   * Closes the result set first and then the statement, each in its own try, so a failure on one
   * still lets the other close.
   */
  private void cleanUpDBResources(Statement stmt, ResultSet rs) {
      try {
          if (rs != null) {
              rs.close();
              rs = null;
          }
      } catch (SQLException ex) {
      }

      try {
          if (stmt != null) {
              stmt.close();
              stmt = null;
          }
      } catch (SQLException ex) {
      }
  }

  /**
   * True when at least one pcq row joins to the user's usr_key. The login is upper-cased, and no
   * account status filter applies.
   */
  public boolean isChallengeQuestionsSetForSelf(String psUser) throws NamingException, SQLException {
      logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "Authenticate/isChallengeQuestionSetForSelf"));
      PreparedStatement preparedStatement = null;
      ResultSet moData = null;
      Connection ioConnection = null;

      try {
          psUser = psUser.toUpperCase();
          String psSql = "select pcq.pcq_key from pcq pcq, usr usr where pcq.usr_key=usr.usr_key and usr.usr_login=?";

          ioConnection = getConnection();
          preparedStatement = ioConnection.prepareStatement(psSql);
          preparedStatement.setString(1, psUser);
          moData = preparedStatement.executeQuery();

          if (moData.next())
              return true;
          else
              return false;
      } finally {
          cleanUpDBResources(preparedStatement, moData);
          closeConnection(ioConnection);
      }
  }

}
