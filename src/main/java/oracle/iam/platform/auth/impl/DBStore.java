package oracle.iam.platform.auth.impl;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import oracle.iam.platform.auth.api.IdentityStore;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

/**
 * An Identity store implementation that returns User data from the OIM
 * database.
 */
public class DBStore implements IdentityStore {

    /**
     * Single shared store, built on the first getInstance call. Every later call reuses it and
     * ignores the connection parameters it passes.
     */
    private static DBStore INSTANCE;
    /**
     * Cache of property values keyed by keyword, shared across the class and never cleared. Once
     * read, a value is not read from the database again, so a later change in the table is not
     * seen here.
     */
    private static Hashtable<String, String> propertyValues = new Hashtable<String, String>();

    /**
     * Order matters: the pool must be configured before setSQLHint borrows a connection to read
     * the database metadata. A SQLException from pool setup is reported as a LoginException, and a
     * LoginException from setSQLHint passes through unchanged.
     */
    private DBStore(ProviderConfig connectParams) throws LoginException {
        try {
            initializeDataSource(connectParams);
            setSQLHint();
        } catch(SQLException se) {
            logger.log(Level.SEVERE,"IAM-0060040",se);
            throw new LoginException("Unable to initialize Pool data source");
        }
    }

    /**
     * Returns an instance of the <code>DBStore</code> object.
     *
     * @return an instance of the DBStore object
     * @throws LoginException if a DBStore object cannot be instantiated
     */
    static synchronized DBStore getInstance(ProviderConfig connectParams)
            throws LoginException {
        // Once the instance exists, connectParams is not read.
        if (INSTANCE == null) {
            INSTANCE = new DBStore(connectParams);
        }
        return INSTANCE;
    }

    /**
     * Empty unless the database product name contains MICROSOFT. It is spliced into the SQLHelper
     * queries, some of which put "where" directly after it, so a non-empty hint must end with a
     * space.
     */
    private String sqlHint = "";
    /**
     * Field initializers run before the constructor body, so the pool and logger both exist when
     * initializeDataSource runs and when constructor errors are logged.
     */
    private final PoolDataSource poolDataSource = PoolDataSourceFactory.getPoolDataSource();
    private Logger logger = Authenticator.logger;
    
    /**
     * Initializes the Oracle Universal Connection Pool data source.
     * @param connectParams the {@link ProviderConfig} instance containing
     *                      JDBC connection information
     */
    private void initializeDataSource(ProviderConfig connectParams) throws SQLException {
        // The configured driver name is used as the pool's connection factory class name.
        poolDataSource.setConnectionFactoryClassName(connectParams.getDriver());
        poolDataSource.setURL(connectParams.getURL());
        poolDataSource.setUser(connectParams.getUser());
        // The pool setter takes a String, so the password characters are copied into one.
        poolDataSource.setPassword(new String(connectParams.getPasswd()));
        // Unboxed here, so the timeout must not be null.
        poolDataSource.setInactiveConnectionTimeout(connectParams.getInactiveConnectionTimeout().intValue());
        // Each connection is validated by the pool before it is handed out.
        poolDataSource.setValidateConnectionOnBorrow(true);
        poolDataSource.setConnectionPoolName("OIMAuthenticationConnectionPool");
        logger.info("Pool data source initialized successfully");
    }
    
    /**
     * Sets the optional SQL hint string.
     */
    private void setSQLHint() throws LoginException {
        // Borrows one connection only to read the product name. The hint then stays fixed for the
        // life of the instance. Matching is case-insensitive: any product name containing
        // MICROSOFT gets the nolock table hint, and every other product gets an empty hint.
        Connection connection = null;
        try {
            connection = getConnection();
            String databaseProductName =  connection.getMetaData().getDatabaseProductName();
            if(databaseProductName.toUpperCase().indexOf("MICROSOFT")!=-1){
                sqlHint = " with (nolock) ";
            }else {
                sqlHint = "";
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE,"IAM-0060041",e);
            e.printStackTrace();
            throw new LoginException("Error setting SQL Hint "+e);
        }finally {
            closeConnection(connection);
        }
    }
    
    /**
     * Returns an instance of Connection
     *
     * @return an instance of Connection
     * @throws SQLException if a database connection cannot be obtained
     */
    private Connection getConnection() throws SQLException {
        
        // Each call borrows its own pooled connection. Callers hand it back through
        // closeConnection in a finally block.
        return poolDataSource.getConnection();
    }
    
    /**
     * Close the Database connection
     *
     * @param connection a Connection object
     * @exception LoginException if the connection cannot be closed
     *
     */
    private void closeConnection(Connection connection) throws LoginException {
        // Accepts null and already-closed connections, so finally blocks can call it even after a
        // failed borrow. A close failure is thrown as LoginException, and when that happens inside
        // a finally block it replaces any exception already propagating.
        try{
            if(connection!=null){
              if(!connection.isClosed())
                connection.close();
            }
        }catch(SQLException e){
            logger.log(Level.SEVERE,"IAM-0060042",e);
            throw new LoginException("Error closing DB Connection "+e);
        }
        connection = null;
    }
    /**
     * Returns the user password and the boolean properties for a given
     * user ID from the OIM database.
     *
     * @param userName the user ID
     * @return a <code>User</code> object containing fields corresponding to all
     *         the attributes (properties) for the given ID
     * @throws LoginException if the user cannot be found or the password
     *                        cannot be retrieved
     */
    @Override
    public User getUser(String userName) throws LoginException {
        // Runs three queries on one connection: the user row, whether any challenge response
        // exists, and the role names. The login name is upper-cased for every lookup. A missing
        // user raises LoginException from populateUserFromResultSet, which passes through because
        // only SQLException is caught here.
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();
            pstmt = connection.prepareStatement(SQLHelper.getUserSearchQuery(sqlHint));
            pstmt.setString(1, userName.toUpperCase());
            resultSet = pstmt.executeQuery();
            User user = populateUserFromResultSet(resultSet,userName);
            // Close each result set and statement before pstmt and resultSet are reassigned,
            // because the finally block only sees the last pair.
            resultSet.close();
            pstmt.close();
            // check if user has set challenge response questions
            pstmt = connection.prepareStatement(SQLHelper.getChallengeResponseSearchQuery());
            pstmt.setString(1, userName.toUpperCase());
            resultSet = pstmt.executeQuery();
            // True when at least one challenge response row exists. The number of rows is not
            // read.
            user.setChallengeResponseSetFlag(resultSet.next());
            resultSet.close();
            pstmt.close();
            pstmt = connection.prepareStatement(SQLHelper.getOIMUserRoles());
            pstmt.setString(1, userName.toUpperCase());
            resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                user.addOIMRole(resultSet.getString("ugp_name"));
            }
            return user;
        } catch (SQLException e) {
            logger.log(Level.SEVERE,"IAM-0060043", e);
            throw new LoginException("Error fetching user entry from repository");
        }finally{
            try {
                if (null != resultSet) resultSet.close();
                if (null != pstmt) pstmt.close();
            } catch (SQLException sqle) {}
            closeConnection(connection);
        }
      
    }
    
    /**
     * Reads only the first row. No row raises LoginException, and userName is used only in that
     * message. Flag columns go through getBooleanVal, so only "1" counts as set.
     */
    private User populateUserFromResultSet(ResultSet resultSet,String userName)
         throws LoginException {
        User user = new User();
        try {
            if (resultSet.next()) {
                user.setPassword(resultSet.getString("usr_password"));
                user.setKey(resultSet.getInt("usr_key"));
                user.setType(resultSet.getString("usr_type"));
                user.setMustChangePassword(getBooleanVal(resultSet.getString("usr_change_pwd_at_next_logon")));
                user.setDisabled(getBooleanVal(resultSet.getString("usr_disabled")));
                user.setAutoLocked(getBooleanVal(resultSet.getString("usr_locked")));
                user.setManuallyLocked(getBooleanVal(resultSet.getString("usr_manually_locked")));
                user.setLoginAttempts(resultSet.getInt("usr_login_attempts_ctr"));
                user.setPasswordResetAttempts(resultSet.getInt("usr_pwd_reset_attempts_ctr"));
                user.setLoginName(resultSet.getString("usr_login"));
                // getDate returns null for a NULL column, so both expiry dates may be null.
                user.setPasswordExpiryDate(resultSet.getDate("usr_pwd_expire_date"));
                user.setPasswordExpiryWarningDate(resultSet.getDate("usr_pwd_warn_date"));
            } else {
                logger.info("User " + userName + " not found");
                throw new LoginException("User " + userName + " not found");
            }
            logger.info("populated user attributes from db");
            return user;
        } catch (SQLException e) {
            throw new LoginException("Error populating user details");
        }
    
    }
    
    /**
     * Returns a boolean value corresponding to the specified stringVal
     *
     * @param stringVal "1" for true, anything else for false
     * @return boolean
     *
     */
    private boolean getBooleanVal(String stringVal) {
        // Null and every value other than exactly "1" give false, for example "0", "Y" or " 1".
        if(stringVal!=null){
            if(stringVal.equals("1")){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }
    
     /**
     * Increments the user's login attempts and locks the user
     *
     * @param userName
     * @exception LoginException
     *
     */
    @Override
    public void incrementLoginAttemptsAndLockUser(String userName) throws LoginException {
        // A single update increments the counter, sets the auto-lock flag and clears the manual
        // lock flag. It applies only to Active users, and zero updated rows is not detected.
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getConnection();
            // The same timestamp is written as usr_locked_on and logged.
            Date lockDate = new Date(System.currentTimeMillis());
            pstmt = connection.prepareStatement(SQLHelper.getUserAutoLockQuery());
            pstmt.setDate(1, lockDate);
            pstmt.setString(2,userName.toUpperCase());
            pstmt.executeUpdate();
            Object[] params = {userName,lockDate};
            logger.log(Level.SEVERE, "IAM-0060044",params);
           
        } catch (SQLException e) {
            logger.log(Level.SEVERE,"IAM-0060045",userName);
            throw new LoginException("Error locking user in DB");
        } finally{
            try {
                if (null != pstmt) pstmt.close();
            } catch (SQLException sqle) {}
            closeConnection(connection);
        }
    }
    
    
    /**
     * Clears the user's failed login attempts
     *
     * @param userName
     * @exception LoginException
     *
     */
    @Override
    public void clearLoginAttempts(String userName) throws LoginException{
        // Resets both the login and the password-reset counters for any non-Deleted user. Zero
        // matched rows is not reported.
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getConnection();
            pstmt =  connection.prepareStatement(SQLHelper.getClearLoginAttemptsQuery());
            pstmt.setString(1, userName.toUpperCase());
            pstmt.executeUpdate();
            logger.info("Cleared login attempts for user " + userName);
        } catch(SQLException e){
            logger.log(Level.SEVERE,"IAM-0060046",userName);
			throw new LoginException("Error while clearing login attempts for user " + userName);
        } finally{
            try {
                if (null != pstmt) pstmt.close();
            } catch (SQLException sqle) {}
            closeConnection(connection);
        }
    }
    
    /**
     * Increments the user's failed login attempts
     *
     * @param userName
     * @exception LoginException
     *
     */
    @Override
    public void incrementLoginAttempts(String userName)throws LoginException {
        // Only Active users are incremented. For other statuses the update matches no row and no
        // error is raised.
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getConnection();
            pstmt =  connection.prepareStatement(SQLHelper.getIncrementLoginAttemptsQuery());
            pstmt.setString(1, userName.toUpperCase());
            pstmt.executeUpdate();
            logger.info("Increased failed login attempts for user " + userName);
        } catch(SQLException e){
            logger.log(Level.SEVERE,"IAM-0060047",userName);
            throw new LoginException("Error while increasing login attempts for user " + userName);
        }finally{
            try {
                if (null != pstmt) pstmt.close();
            } catch (SQLException sqle) {}
            closeConnection(connection);
        }
    }
    
    /**
     * Checks if the user has reached max number of allowed failed attempts
     *
     * @param loginAttempts
     * @exception LoginException
     *
     */
    @Override
    public boolean exceedsMaxLoginAttempts(int loginAttempts) throws LoginException {
        // Reaching the maximum counts: with a maximum of 3, three attempts returns true. A
        // non-numeric property throws NumberFormatException, not LoginException.
        int maxLoginAttempts = Integer.parseInt(getPropertyValue("XL.MaxLoginAttempts"));
        if (maxLoginAttempts <= loginAttempts) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Checks if the user has exceeded max number of allowed failed attempts during password reset
     *
     * @param pwdResetAttempts
     * @exception LoginException
     *
     */
    @Override
    public boolean exceedsPasswordResetAttempts(int pwdResetAttempts) throws LoginException {
        int maxPwdResetAttempts = Integer.parseInt(getPropertyValue("XL.MaxPasswordResetAttempts"));
        // Strict comparison, unlike the login check: with a maximum of 3, three reset attempts
        // returns false and four returns true.
        if (maxPwdResetAttempts < pwdResetAttempts) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Checks whether challenge questions are disabled in the OIM configuration.
     *
     * @return true if challenge questions are disabled
     * @throws LoginException if the property cannot be read
     */
    @Override
    public boolean isChallengeQuestionsDisabledForOIM() throws LoginException{
        boolean isChallengeQuestionsDisabledForOIM = false;
        String value = getPropertyValue("OIM.DisableChallengeQuestions");
        // Boolean.valueOf is true only for "true", ignoring case. Any other value gives false.
        isChallengeQuestionsDisabledForOIM = Boolean.valueOf(value);
        return isChallengeQuestionsDisabledForOIM;
    }
    
    /**
     * Returns the property value corresponding to passed property name
     *
     * @param propertyName
     * @return String
     * @exception LoginException
     *
     */
    private String getPropertyValue(String propertyName) throws LoginException {
        // A cache hit skips the database. A missing property is never cached, so each lookup of it
        // queries again and throws again. The keyword is matched exactly as given, without
        // upper-casing.
        if(propertyValues.containsKey(propertyName)){
            return propertyValues.get(propertyName);//no need to query database
        }
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();
            pstmt = connection.prepareStatement(SQLHelper.getSearchPropertyQuery(sqlHint));
            pstmt.setString(1, propertyName);
            resultSet = pstmt.executeQuery();
            String propVal = "";
            if (resultSet.next()) {
                propVal = resultSet.getString("pty_value");
                propertyValues.put(propertyName,propVal);
                return propVal;
            }else {
                logger.log(Level.SEVERE,"IAM-0060048",propertyName);
                throw new LoginException("Property "+propertyName+" does not exist");
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE,"IAM-0060049",propertyName);
            throw new LoginException("Error while retrieving " + propertyName);
        } finally {
            try {
                if (null != resultSet) resultSet.close();
                if (null != pstmt) pstmt.close();
            } catch (SQLException sqle) {}
            closeConnection(connection);
        }
       
    }

    /**
     * Method to get the display name of a Group given the Group's name
     *
     * @param groupSecurityName Name of Group whose display name is needed
     * @return the trimmed group name, or null if no group matches
     */
    @Override
    public String getGroupDisplayName(String groupSecurityName) throws Exception {
        // Both sides of the comparison are upper-cased, so matching is case-insensitive. Returns
        // the trimmed ugp_name of the first matching row, or null. A SQLException is logged and
        // rethrown.
        ResultSet rs = null;
        String displayName = null;
        Connection connection = null;
        try {
            connection = getConnection();
            PreparedStatement pstmt =  connection.prepareStatement(SQLHelper.getGroupSearchQuery(sqlHint));
            pstmt.setString(1, groupSecurityName.toUpperCase());
            rs = pstmt.executeQuery();
            if (rs.next()) {
                displayName = rs.getString("ugp_name").trim();
            }
            rs.close();
            pstmt.close();
            return displayName;
        } catch (SQLException e) {
            logger.log(Level.SEVERE,"IAM-0060036", e);
            throw e;
        }finally{
            closeConnection(connection);
        }

    }

    /**
     * Method to get the security name of a Group given the Group's name
     *
     * @param groupSecurityName Name of Group whose security name is needed
     * @return the trimmed group name, or null if no group matches
     */
    @Override
    public String getGroupSecurityName(String groupSecurityName) throws Exception {
        // Runs the same query as getGroupDisplayName and returns the same value for the same
        // input. Only the log code differs.
        ResultSet rs = null;
        String displayName = null;
        Connection connection = null;
        try {
            connection = getConnection();
            PreparedStatement pstmt =  connection.prepareStatement(SQLHelper.getGroupSearchQuery(sqlHint));
            pstmt.setString(1, groupSecurityName.toUpperCase());
            rs = pstmt.executeQuery();
            if (rs.next()) {
                displayName = rs.getString("ugp_name").trim();
            }
            rs.close();
            pstmt.close();
            return displayName;
        } catch (SQLException e) {
            logger.log(Level.SEVERE,"IAM-0060037", e);
            throw e;
        } finally{
            closeConnection(connection);
        }
    }

    /**
     * Method to search all the group names registered for a specified pattern,
     * that does a SQL LIKE match on names containing the pattern.
     *
     * @param pattern   Pattern to match group names against
     * @param limit How many max entries to return
     * @return List of group names
     * @throws SQLException
     */
    @Override
    public List<String> getGroups(String pattern, int limit) throws Exception {
        List<String> allGroups = new ArrayList<String>();
        ResultSet rs = null;
        int i = 0;
        // Null, empty, "%" or "*" match everything. Anything else is trimmed, upper-cased and
        // wrapped for a contains match, so " adm " becomes "%ADM%". LIKE wildcards inside the
        // pattern are passed through as typed.
        if (pattern != null && !pattern.equals("") && (!pattern.equals("%") && !pattern.equals("*") )) {
            pattern = pattern.trim().toUpperCase();
            pattern = "%" + pattern + "%";
        } else {
            pattern = "%";
        }
        Connection connection = null;
        try {
            connection = getConnection();
            PreparedStatement pstmt =  connection.prepareStatement(SQLHelper.getGroupsSearchQuery(sqlHint));
            // Fetch size is only a hint to the driver. Zero leaves the driver default in place,
            // and a negative value makes JDBC throw SQLException.
            pstmt.setFetchSize(limit);
            pstmt.setString(1,pattern);
            rs = pstmt.executeQuery();
            // Reads at most one row past the limit before breaking. A limit of 0 gives every
            // group.
            while (rs.next()) {
                i++;
                if (limit == 0 || i <= limit) {
                    allGroups.add(rs.getString("ugp_name").trim());
                } else {
                    break;
                }
            }
            rs.close();
            pstmt.close();
            return allGroups;
        } catch (SQLException e) {
            logger.log(Level.SEVERE,"IAM-0060050", e);
            throw e;
        }finally{
            closeConnection(connection);
        }
    }

 
	@Override
	public List<String> getUniqueGroupIds(String uniqueUserId) throws Exception {
	    // Uses the same roles query as getUser, so the argument is treated as a login name and
	    // upper-cased. Names are returned untrimmed, unlike getGroups.
	    List<String> allGroups = new ArrayList<String>();
        ResultSet rs = null;
        Connection connection = null;
        try {
            connection = getConnection();
            PreparedStatement pstmt =  connection.prepareStatement(SQLHelper.getOIMUserRoles());
            pstmt.setString(1, uniqueUserId.toUpperCase());
            rs = pstmt.executeQuery();
            while (rs.next()) {
                allGroups.add(rs.getString("ugp_name"));
            }
            rs.close();
            pstmt.close();
            return allGroups;
        } catch (SQLException e) {
            logger.log(Level.SEVERE,"IAM-0060039", e);
            e.printStackTrace();
            throw e;
        }finally{
            closeConnection(connection);
        }
	}

    /**
     * Looks the user up by usr_key. A missing key raises LoginException with an empty name in the
     * message. Unlike getUser, it does not load the challenge-response flag or the roles.
     */
    @Override
    public User getUserByKey(int userKey) throws LoginException {
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();
            pstmt =  connection.prepareStatement(SQLHelper.getUserSearchQueryByKey(sqlHint));
            pstmt.setInt(1,userKey);
            resultSet = pstmt.executeQuery();
            User user = populateUserFromResultSet(resultSet,"");
            resultSet.close();
            pstmt.close();
            return user;
        } catch (SQLException e) {
            logger.log(Level.SEVERE,"IAM-0060051", userKey);
            throw new LoginException("Error fetching user entry from repository");
        }finally{
            try {
                if (null != resultSet) resultSet.close();
                if (null != pstmt) pstmt.close();
            } catch (SQLException sqle) {}
            closeConnection(connection);
        }
    }
    
    /**
     * Method to search all the user names registered for a specified pattern,
     * that does a SQL LIKE match on names containing the pattern.
     *
     * @param pattern   Pattern to match user names against
     * @param limit How many max entries to return
     * @return List of user login names
     * @throws SQLException
     */
    @Override
    public List<String> getUsers(String pattern, int limit) throws Exception {
        List<String> allUsers = new ArrayList<String>();
        ResultSet rs = null;
        int i = 0;
        Connection connection = null;
        // Same pattern rules as getGroups. The query applies no UPPER to usr_login, so whether the
        // upper-cased pattern matches depends on the stored case and the database collation.
        if (pattern != null && !pattern.equals("") && (!pattern.equals("%") && !pattern.equals("*") )) {
            pattern = pattern.trim().toUpperCase();
            pattern = "%" + pattern + "%";
        } else {
            pattern = "%";
        }
        try {
            connection = getConnection();
            PreparedStatement pstmt =  connection.prepareStatement(SQLHelper.getUsersSearchQuery(sqlHint));
            pstmt.setFetchSize(limit);
            pstmt.setString(1,pattern);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                i++;
                if (limit == 0 || i <= limit) {
                    allUsers.add(rs.getString("usr_login").trim());
                } else {
                    break;
                }
            }
            rs.close();
            pstmt.close();
            return allUsers;
        } catch (SQLException e) {
            logger.log(Level.SEVERE,"IAM-0060050", e);
            throw e;
        }finally {
            closeConnection(connection);
        }
    }

    /**
     * Method to return the login names of the users that are members
     * of the given group.
     *
     * @param groupSecurityName   Name of the group
     * @param limit How many max entries to return
     * @return List of user login names
     * @throws SQLException
     */
    @Override
    public List<String> getUsersNames(String groupSecurityName,int limit) throws Exception {

        // The group name is matched case-insensitively, and login names are returned untrimmed. At
        // most limit names are returned; a limit of 0 gives them all.
        List<String> allGroups = new ArrayList<String>();
        ResultSet rs = null;
        Connection connection = null;
        try {
            int i=0;
            connection = getConnection();
            PreparedStatement pstmt =  connection.prepareStatement(SQLHelper.getUsersForGroup());
            pstmt.setString(1, groupSecurityName.toUpperCase());
            pstmt.setFetchSize(limit);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                i++;
                if(limit == 0 || i<=limit){
                    allGroups.add(rs.getString("usr_login"));
                }else {
                    break;
                }
            }
            rs.close();
            pstmt.close();
            return allGroups;
        } catch (SQLException e) {
            logger.log(Level.SEVERE,"IAM-0060039", e);
            throw e;
        }finally {
            closeConnection(connection);
        }
    }
}
