package com.selmedor.xl.security.websphere;

import com.ibm.websphere.security.CertificateMapFailedException;
import com.ibm.websphere.security.CertificateMapNotSupportedException;
import com.ibm.websphere.security.CustomRegistryException;
import com.ibm.websphere.security.EntryNotFoundException;
import com.ibm.websphere.security.NotImplementedException;
import com.ibm.websphere.security.PasswordCheckFailedException;
import com.ibm.websphere.security.Result;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.cred.WSCredential;
import com.selmedor.util.logging.Logger;
import com.selmedor.xl.security.Authenticate;
import com.selmedor.xl.security.tcLoginException;
import com.selmedor.xl.util.DirectDB;
import com.selmedor.xl.util.logging.LoggerMessages;

import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * Implementation of the WAS security UserRegistry Class. This class provides the methods
 * that are used to authenticate users against the database. If the custom authentication
 * property is set to a non-null, non-empty string, those methods use the class specified
 * to authenticate and authorize users.
 */

public class XLDBRegistry implements UserRegistry {

    private static Logger logger = Logger.getLogger(
                                            "Xellerate.AccountManagement");

    /**
     * Character string corresponding to the group name.
     */
    private static String GROUP_NAME = "User";

    /**
     * Character string corresponding to the group id.
     */
    private static String GROUP_ID = "1";

    /**
     * Authenticator used to verify passwords against the database.
     */
    private Authenticate auth;

    /**
     * SQL string that is used to get the user based on login information
     */
    private static String stmtByLogin = null;

    /**
     * SQL string that is used to get the user based on the key
     */
    private static String stmtByKey = null;

    /**
     * boolean which specifies whether or not custom authentication will be used
     */
    private boolean isCustomAuth = false;

    /**
     * An instance of the custom authentication module if specified
     */
    private UserRegistry customAuthModule;

    /**
     * Sets up the custom authentication module if configured and prepares
     * the SQL statements used to look up users.
     */
    @Override
    public void initialize(Properties props)
                            throws  CustomRegistryException, RemoteException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                        "XLDBRegistry/initialize"));
        // Must run before the custom-module check below. If the configured class cannot be loaded
        // or instantiated, initialize fails.
        setCustomAuthentication(props);
        if (isCustomAuth) {
            customAuthModule.initialize(props);
        }
        try {
            // Created even when a custom module is configured, because checkPassword still uses it
            // for passwords that begin with "xlSigned::".
            auth = new Authenticate();
        } catch (Exception e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                    "XLDBRegistry/initialize", e.getMessage()), e);
            throw new CustomRegistryException(e.getMessage());
        }
        try {
            // These SQL strings are static and shared by all instances, and each initialize call
            // rebuilds them. Building them opens a database connection through getSqlHint; when the
            // database cannot be reached, they are built without a hint.
            stmtByKey = "select * from usr " + getSqlHint() +
                    " where usr_key=? and usr_status!='Deleted'";
            // upper(?) uppercases the supplied login before comparing it with usr_login. Both
            // queries skip rows whose status is 'Deleted', so deleted users are reported as not
            // found.
            stmtByLogin = "select * from usr  " + getSqlHint() +
                    " where usr_login=upper(?) and usr_status!='Deleted'";
        } catch (Exception e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                    "XLDBRegistry/initialize", e.getMessage()), e);
            throw new CustomRegistryException(e.getMessage(), e);
        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                   "XLDBRegistry/initialize"));
    }

    /**
     * Associates the custom authentication module implementation with the
     * <code>customAuthModule</code> object of the class
     * @param props
     */
    private void setCustomAuthentication(Properties props) throws CustomRegistryException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                "XLDBRegistry/setCustomAuthentication"));
        String customAuthentication = props.getProperty("customAuthentication");
        if ((customAuthentication != null) && (!customAuthentication.equals(""))) {
            try {
                customAuthModule =
                        (UserRegistry) Class.forName(customAuthentication).newInstance();
                isCustomAuth = true;
            } catch (InstantiationException e1) {
                logger.error("Unexpected Exception",e1);
                throw new CustomRegistryException(e1.getMessage(), e1);
            } catch (IllegalAccessException e1) {
                logger.error("Unexpected Exception", e1);
                throw new CustomRegistryException(e1.getMessage(), e1);
            } catch (ClassNotFoundException e1) {
                logger.error("Unexpected Exception", e1);
                throw new CustomRegistryException(e1.getMessage(), e1);
            }
        }
    }

    /**
     * This method is used to authenticate the user against the database.
     * The userSecurityName specifies the user to authenticate and the password
     * the user's password.
     *
     * @deprecated
     */
    @Override
    @Deprecated
    public String checkPassword(String userSecurityName, String password)
            throws PasswordCheckFailedException,
                   CustomRegistryException,
                   RemoteException {

        // Converts to char[] and reuses the array overload; a null password String throws
        // NullPointerException here, before any check runs.
        return checkPassword(userSecurityName, password.toCharArray());
    }

    /**
     * This method is used to authenticate the user against the database.
     * The userSecurityName specifies the user to authenticate and the password
     * the user's password. The credentials are passed on to the connect method
     * of the Authenticate class to authenticate the user.
     *
     */
    public String checkPassword(String userSecurityName, char[] password)
            throws PasswordCheckFailedException,
                   CustomRegistryException,
                   RemoteException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                     "XLDBRegistry/checkPassword"));
        logger.debug("Class/Method: XDBRegistry/checkPassword Validating user: "
                                  + userSecurityName);
        
        //Use custom authentication only when password does not start with "xlSigned::" string
        if ((isCustomAuth) && (password != null) && !passwordStartsWith(password, "xlSigned::")) {
            return customAuthModule.checkPassword(userSecurityName,
                                    new String(password));
        }
        // Reached when custom authentication is off, when the password array is null, or when it
        // begins with "xlSigned::"; in all three cases the database authenticator decides.
        try {
            auth.connect(userSecurityName, password);
            logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                           "XLDBRegistry/checkPassword"));
            return userSecurityName;
        } catch (tcLoginException ex) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                              "XLDBCustomRegistry/checkPassword",
                               ex.getMessage()), ex);
            // Only the numeric login error code is carried as the exception message, converted to
            // text by the string concatenation.
            throw new PasswordCheckFailedException(
                                  "" + ex.inExceptionCode);
        } catch (Exception ex) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                              "XLDBCustomRegistry/checkPassword",
                               ex.getMessage()), ex);
            throw new PasswordCheckFailedException(ex);
        }
    }

    /**
     * This method is used to obtain the user name based on the certificate
     * specified. The user name is obtained from the subject in the certificate.
     */
    @Override
    public String mapCertificate(X509Certificate[] cert)
            throws  CertificateMapNotSupportedException,
                    CertificateMapFailedException,
                    CustomRegistryException,
                    RemoteException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                  "XLDBRegistry/mapCertificate"));
        // Delegation comes before the null check, so the custom module receives the array
        // unchanged, even when it is null.
        if (isCustomAuth)
            return customAuthModule.mapCertificate(cert);
        String name = null;
        if (cert == null)
            return null;
        X509Certificate cert1 = null;
        // A null array returns null, but an empty array throws CertificateMapFailedException.
        if (cert.length > 0) {
            // Only the first certificate of the chain is used; the others are ignored.
            cert1 = cert[0];
            try {
                // The full subject DN string becomes the user name, so it must match a usr_login
                // through isValidUser, which uppercases it.
                name = cert1.getSubjectDN().getName();
            } catch (Exception e) {
                logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                        "XLDBRegistry/mapCertificate", e.getMessage()), e);
                throw new CertificateMapNotSupportedException(e.getMessage());
            }
            if (!isValidUser(name)) {
                logger.error(LoggerMessages.getMessage("InvalidUserName",
                                         "XLDBRegistry/mapCertificate",
                        name));
                throw new CertificateMapFailedException(name);
            }
            logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                        "XLDBRegistry/mapCertificate"));
            return name;
        } else {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                    "XLDBRegistry/mapCertificate",
                    "Certificate not found"));
            throw new CertificateMapFailedException("Certificate not found");
        }
    }

    /**
     * This method is used to return the realm that this custom
     * registry serves.
     */
    @Override
    public String getRealm()
            throws CustomRegistryException,
                   RemoteException {
        if (isCustomAuth)
            return customAuthModule.getRealm();
        // Fixed realm name used whenever custom authentication is off.
        return "XLRealm";
    }

    /**
     * This method is used to query the registry for the list of users
     * whose login contains the pattern string, up to the given limit.
     *
     * @return com.ibm.websphere.security.Result object
     * @see com.ibm.websphere.security.Result
     */
    @Override
    public Result getUsers(String pattern, int limit)
            throws CustomRegistryException,
                   RemoteException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                             "XLDBRegistry/getUsers"));
        logger.debug(LoggerMessages.getMessage("DataInfoDebug",
                      "XLDBRegistry/getUsers",
                      "pattern " + pattern +
                      "limit" + limit));
        if (isCustomAuth)
            return customAuthModule.getUsers(pattern, limit);
        List allUsers = new ArrayList();
        Result result = new Result();
        Connection con;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int i = 0;
        try {
            DirectDB.useDirectDB();
            con = DirectDB.getConnection();
            stmt = con.createStatement();
            stmt.setFetchSize(limit);
            pstmt = con.prepareStatement("SELECT usr_login FROM usr" +
                                                           " WHERE usr_login LIKE ? and usr_status!='Deleted'");
            // The pattern is wrapped in % on both sides for a substring match, and any % or _
            // inside it still act as LIKE wildcards.
            pstmt.setString(1, "%" + pattern + "%");

            rs = pstmt.executeQuery();
            // Short-circuit order matters: i is incremented only after rs.next() finds a row, so
            // at most limit rows are added. With limit 2 and three matching rows, i goes 1, 2,
            // then 3 and the loop stops with i > limit; with exactly two rows i stays 2. Limit 0
            // means all users: every match is added and i stays 0.
            while (rs.next() && (limit == 0 || ++i <= limit))
                allUsers.add(rs.getString("usr_login").trim());
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                "XLDBRegistry/getUsers", e.getMessage()), e);
            throw new CustomRegistryException(e.getMessage());
        } catch (NamingException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                               "XLDBRegistry/getUsers", e.getMessage()), e);
            throw new CustomRegistryException(e);
        } finally {
            cleanUpDBResources(stmt, rs);
            cleanUpDBResources(pstmt, null);
            // In finally so it runs on every exit path, paired with the useDirectDB call at the
            // start of the try.
            DirectDB.clear();
        }
        // The counter passes the limit only when a row beyond the limit exists
        if (i > limit)
            result.setHasMore();
        result.setList(allUsers);
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                    "XLDBRegistry/getUsers"));
        return result;
    }

    /**
     * Return the display name for the user--in this case, the user's login.
     */
    @Override
    public String getUserDisplayName(String userSecurityName)
            throws EntryNotFoundException,
                   CustomRegistryException,
                   RemoteException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                     "XLDBRegistry/getUserDisplayName"));
        logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                     "XLDBRegistry/getUserDisplayName",
                     "userSecurityName" , userSecurityName));
        if (isCustomAuth)
            return customAuthModule.getUserDisplayName(userSecurityName);

        PreparedStatement pstmtByLogin = null;
        ResultSet rs = null;
        String result = "";
        try {
            DirectDB.useDirectDB();
            try {
                Connection con = DirectDB.getConnection();
                // The login lookup matches on the uppercased name and returns the stored
                // usr_login, trimmed, as the display name.
                pstmtByLogin = con.prepareStatement(stmtByLogin);
                pstmtByLogin.setString(1, userSecurityName);

                rs = pstmtByLogin.executeQuery();
                if (rs.next())
                    result = rs.getString("usr_login");
                rs.close();
            } catch (SQLException e) {
                logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                    "XLDBRegistry/getUserDisplayName", e.getMessage()), e);
                throw new CustomRegistryException(e.getMessage());
            }
            // An empty result means no row matched; callers get EntryNotFoundException instead of
            // an empty name.
            if (result.equals("")) {
                logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                        "XLDBRegistry/getUserDisplayName", "No Entry Found"));
                throw new EntryNotFoundException(userSecurityName);
            }
            logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                         "XLDBRegistry/getUserDisplayName"));
            return result.trim();
        } catch (NamingException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                           "XLDBRegistry/getUserDisplayName", e.getMessage()), e);
            throw new CustomRegistryException(e);
        } finally {
            cleanUpDBResources(pstmtByLogin, rs);
            DirectDB.clear();
        }
    }

    /**
     * Return the unique id for the user--in this case, the user's key.
     */
    @Override
    public String getUniqueUserId(String userSecurityName)
            throws EntryNotFoundException,
                   CustomRegistryException,
                   RemoteException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                        "XLDBRegistry/getUniqueUserId"));
        logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                        "XLDBRegistry/getUniqueUserId",
                        "userSecurityName" , userSecurityName));
        if (isCustomAuth) {
            return customAuthModule.getUniqueUserId(userSecurityName);
        }

        PreparedStatement pstmtByLogin = null;
        ResultSet rs = null;
        String result = "";
        try {
            DirectDB.useDirectDB();
            try {
                Connection con = DirectDB.getConnection();
                pstmtByLogin = con.prepareStatement(stmtByLogin);
                pstmtByLogin.setString(1, userSecurityName);

                rs = pstmtByLogin.executeQuery();
                // The usr_key value returned here is the id that getUserSecurityName later parses
                // with Long.parseLong, so the two methods make a round trip.
                if (rs.next())
                    result = rs.getString("usr_key");
                logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                        "XLDBRegistry/getUniqueUserId", "userSecurityName" ,
                        userSecurityName));
                rs.close();
            } catch (SQLException e) {
                logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                  "XLDBRegistry/getUniqueUserId",
                                   e.getMessage()), e);
                throw new CustomRegistryException(e.getMessage());
            }
            if (result.equals("")) {
                logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                             "XLDBRegistry/getUniqueUserId",
                               "No Entry Found : Result Empty"));
                throw new EntryNotFoundException(userSecurityName);
            }

            logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                       "XLDBRegistry/getUniqueUserId"));
            return result.trim();

        } catch (NamingException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                            "XLDBRegistry/getUniqueUserId", e.getMessage()), e);
            throw new CustomRegistryException(e);
        } finally {
            cleanUpDBResources(pstmtByLogin, rs);
            DirectDB.clear();
        }
    }

    /**
     * Return the user's login based on the unique id (the user's key).
     */
    @Override
    public String getUserSecurityName(String uniqueUserId)
            throws EntryNotFoundException,
                   CustomRegistryException,
                   RemoteException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                       "XLDBRegistry/getUserSecurityName"));
        logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                       "XLDBRegistry/getUserSecurityName",
                       "uniqueUserId", uniqueUserId));
        if (isCustomAuth)
            return customAuthModule.getUserSecurityName(uniqueUserId);

        PreparedStatement pstmtByKey = null;
        ResultSet rs = null;
        String result = "";
        try {
            DirectDB.useDirectDB();
            try {
                Connection con = DirectDB.getConnection();
                pstmtByKey = con.prepareStatement(stmtByKey);
                // uniqueUserId must be a decimal number. A NumberFormatException is not caught by
                // the SQLException or NamingException handlers and propagates unchecked.
                pstmtByKey.setLong(1, Long.parseLong(uniqueUserId));
                rs = pstmtByKey.executeQuery();
                if (rs.next()) {
                    result = rs.getString("usr_login");
                    logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                                  "XLDBRegistry/getUserSecurityName",
                                  "result", result));
                }
                rs.close();
            } catch (SQLException e) {
                logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                    "XLDBRegistry/getUserSecurityName",
                                     e.getMessage()), e);
                throw new CustomRegistryException(e.getMessage());
            }
            if (result.equals("")) {
                logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                    "XLDBRegistry/getUserSecurityName",
                       "No Entry Found : Result Empty"));
                throw new EntryNotFoundException(uniqueUserId);
            }
            logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                  "XLDBRegistry/getUserSecurityName"));
            return result.trim();
        } catch (NamingException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                             "XLDBRegistry/getUserSecurityName",
                              e.getMessage()), e);
            throw new CustomRegistryException(e);
        } finally {
            cleanUpDBResources(pstmtByKey, rs);
            DirectDB.clear();
        }
    }

    /**
     * Checks if the user name is a valid one by querying the database. If the username
     * does not exist, the boolean false is returned.
     */
    @Override
    public boolean isValidUser(String userSecurityName)
            throws  CustomRegistryException,
                    RemoteException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                "XLDBRegistry/isValidUser"));
        logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                               "XLDBRegistry/isValidUser",
                               "userSecurityName" ,
                                 userSecurityName));
        if (isCustomAuth)
            return customAuthModule.isValidUser(userSecurityName);

        PreparedStatement pstmtByLogin = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            DirectDB.useDirectDB();
            try {
                Connection con = DirectDB.getConnection();
                pstmtByLogin = con.prepareStatement(stmtByLogin);
                pstmtByLogin.setString(1, userSecurityName);
                rs = pstmtByLogin.executeQuery();
                // Any matching non-deleted row counts as a valid user; the row contents are not
                // read.
                if (rs.next()) {
                    result = true;
                }
                rs.close();
            } catch (SQLException e) {
                logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                "XLDBRegistry/isValidUser", e.getMessage()), e);
                throw new CustomRegistryException(e.getMessage());
            }
            logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                "XLDBRegistry/isValidUser"));
            return result;
        } catch (NamingException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                               "XLDBRegistry/isValidUser",
                                e.getMessage()), e);
            throw new CustomRegistryException(e);
        } finally {
            cleanUpDBResources(pstmtByLogin, rs);
            DirectDB.clear();
        }
    }

    /**
     * This method returns the groups that the registry supports.
     * It just returns the <code>GROUP_NAME</code> constant defined by this class
     * which is currently "User"
     */
    @Override
    public Result getGroups(String pattern, int limit)
            throws CustomRegistryException,
                   RemoteException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                      "XLDBRegistry/getGroups"));
        logger.debug(LoggerMessages.getMessage("DataInfoDebug",
                      "XLDBRegistry/getGroups",
                      "pattern " + pattern +
                       "limit" + limit));
        if (isCustomAuth)
            return customAuthModule.getGroups(pattern, limit);
        List allGroups = new ArrayList();
        Result result = new Result();
        // The pattern and limit are ignored; the result always holds the single group "User".
        allGroups.add(GROUP_NAME);
        result.setList(allGroups);
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                         "XLDBRegistry/getGroups"));
        return result;
    }

    /**
     * This method returns the group that the registry supports.
     * It just returns the <code>GROUP_NAME</code> constant defined by this class
     * which is currently "User"
     */
    @Override
    public String getGroupDisplayName(String groupSecurityName)
            throws EntryNotFoundException,
                   CustomRegistryException,
                   RemoteException {
        logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                    "XLDBRegistry/getGroupDisplayName",
                    "groupSecurityName", groupSecurityName));
        if (isCustomAuth)
            return customAuthModule.getGroupDisplayName(groupSecurityName);
        return GROUP_NAME;
    }

    /**
     * This method returns the id of the group that the registry supports.
     * It just returns the <code>GROUP_ID</code> constant defined by this class
     * which is currently "1"
     */
    @Override
    public String getUniqueGroupId(String groupSecurityName)
            throws EntryNotFoundException,
                   CustomRegistryException,
                   RemoteException {
        logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                        "XLDBRegistry/getUniqueGroupId",
                         "groupSecurityName",
                         groupSecurityName));
        if (isCustomAuth)
            return customAuthModule.getUniqueGroupId(groupSecurityName);
        return GROUP_ID;
    }


    /**
     * This method returns the unique group Ids for the user. The method assumes
     * that the user is a valid user and does not check before retreiving
     * groups. Currently this method returns a list containing the
     * group id given by the static variable GROUP_ID. If the custom
     * authentication property has been set, then the custom classes
     * provided will be used for this operation.
     */
    @Override
    public List getUniqueGroupIds(String uniqueUserId)
            throws EntryNotFoundException,
                   CustomRegistryException,
                   RemoteException {
        logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                        "XLDBRegistry/getUniqueGroupIds",
                         "uniqueUserId",
                         uniqueUserId));
        if (isCustomAuth)
            return customAuthModule.getUniqueGroupIds(uniqueUserId);
        ArrayList allGroups = new ArrayList();
        // The user id is not checked; every id, including unknown ones, gets the single group id
        // "1".
        allGroups.add(GROUP_ID);
        return allGroups;
    }

    /**
     * This method returns the group name based on the group id. In this
     * case it just return the name of the static variable GROUP_NAME.
     */
    @Override
    public String getGroupSecurityName(String uniqueGroupId)
            throws EntryNotFoundException,
                   CustomRegistryException,
                   RemoteException {
        logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                     "XLDBRegistry/getGroupSecurityName",
                     "GROUP_NAME", GROUP_NAME));
        if (isCustomAuth)
            return customAuthModule.getGroupSecurityName(uniqueGroupId);
        return GROUP_NAME;
    }

    /**
     * Always returns true unless custom authentication is used
     */
    @Override
    public boolean isValidGroup(String groupSecurityName)
            throws CustomRegistryException,
                   RemoteException {
        logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                     "XLDBRegistry/isValidGroup",
                     "groupSecurityName",groupSecurityName));
        if (isCustomAuth)
            return customAuthModule.isValidGroup(groupSecurityName);
        // Without a custom module, every group name is accepted, consistent with the single fixed
        // group.
        return true;
    }

    /**
     * Delegates to the custom authentication module if one is configured;
     * otherwise this operation is not implemented.
     *
     * @parm groupSecurityName The group security name for which users are needed
     * @return com.ibm.websphere.security.Result object
     */
    @Override
    public Result getUsersForGroup(String groupSecurityName, int limit)
            throws NotImplementedException,
                   EntryNotFoundException,
                   CustomRegistryException,
                   RemoteException {
        logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                    "XLDBRegistry/getUsersForGroup",
                    "groupSecurityName", groupSecurityName));
        if (isCustomAuth)
            return customAuthModule.getUsersForGroup(groupSecurityName, limit);
        // Without a custom module, this always throws, whatever group name is passed.
        throw new NotImplementedException();
    }

    /**
     * This method returns the group security name for the group name that this
     * registry supports
     */
    @Override
    public List getGroupsForUser(String userSecurityName)
            throws EntryNotFoundException,
                   CustomRegistryException,
                   RemoteException {
        if (isCustomAuth)
            return customAuthModule.getGroupsForUser(userSecurityName);
        ArrayList result = new ArrayList();
        result.add(GROUP_NAME);
        logger.debug(LoggerMessages.getMessage("DataMethodDebug",
                        "XLDBRegistry/getGroupsForUser",
                         "GROUP_NAME",
                         GROUP_NAME));
        return result;
    }

    /**
     * Unavailable
     */
    @Override
    public WSCredential createCredential(String userSecurityName)
            throws NotImplementedException,
                   EntryNotFoundException,
                   CustomRegistryException,
                   RemoteException {
        // The "Not Implemented" error is logged before the custom check, so it also appears when
        // the custom module handles the call.
        logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
               "XLDBRegistry/createCredential", "Not Implemented"));
        if (isCustomAuth)
            return customAuthModule.createCredential(userSecurityName);
        throw new  NotImplementedException();
    }

    private String getSqlHint() {
        String sqlHint = null;
        // sqlHint is a local variable that is always null at this point, so the database is
        // queried on every call. It returns an empty hint if that query throws.
        if (sqlHint == null) {
            try {
                DirectDB.useDirectDB();
                Connection ioConnection = DirectDB.getConnection();

                String databaseProductName = ioConnection.getMetaData()
                        .getDatabaseProductName();

                // The product name is matched case-insensitively. For SQL Server, the hint is
                // placed right after the table name in the queries built in initialize; other
                // databases get an empty string.
                if (databaseProductName.toUpperCase().indexOf("MICROSOFT")
                        != -1)
                    sqlHint = " with (nolock) ";
                else sqlHint = "";
            } catch (Exception e) {
                logger.error("Error in getting the hint for SQL Server", e);
                sqlHint = "";
            } finally {
                DirectDB.clear();
            }
        }
        return sqlHint;
    }

    private void cleanUpDBResources(Statement stmt, ResultSet rs) {
        try {
            // Each close has its own try, so a failure closing the result set does not stop the
            // statement from being closed. The result set is closed before its statement. Close
            // failures are ignored.
            if (rs != null) {
                rs.close();
                rs = null;
            }
        } catch (SQLException e) {
        }

        //Cleanup the stmt connection
        try {
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Compares the char array directly, without building a String from the password. With prefix
     * "xlSigned::" (10 chars), "xlSigned::abc" returns true, and any password shorter than 10
     * chars returns false at once.
     */
    private boolean passwordStartsWith(char[] password, String startsWith) {
        boolean isTrue = true;
        char[] startString = startsWith.toCharArray();

        if (password.length < startString.length) {
            return false;
        }
        // Stops at the first mismatching character; only the first startString.length characters
        // are examined.
        for (int i=0; i<startString.length; i++) {
            if( password[i] != startString[i] ) {
                isTrue = false;
                break;
            }
        }
        return isTrue;
    }
}
