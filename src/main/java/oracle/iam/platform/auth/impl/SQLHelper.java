package oracle.iam.platform.auth.impl;

/**
 * The class <code>SQLHelper</code> contains methods for returning SQL queries
 * for user authentication.
 */
public class SQLHelper {
    /** This constructor is declared private because the <code>SQLHelper</code>
     * class should not be extended.
     */
    private SQLHelper() {}
    /** Returns the SQL query for retrieving information about a given user from the USR table.
     *
     * @param sqlHint the optional SQL hint string
     * @return an SQL query for retrieving information about a user
     */
    public static final String getUserSearchQuery(String sqlHint) {
        // The hint sits between the table name and "where", which has no leading space. An empty
        // hint gives "from usr where". Deleted and Identity Only users are excluded. The column
        // names must match those read in populateUserFromResultSet.
        StringBuilder  selectStmtSB = new StringBuilder()
                .append("select usr_password, usr_key, usr_type, usr_change_pwd_at_next_logon,")
                .append(" usr_disabled, usr_locked,")
                .append(" usr_login_attempts_ctr, usr_pwd_reset_attempts_ctr, usr_manually_locked,")
                .append(" usr_login, usr_pwd_expire_date, usr_pwd_warn_date from usr ")
                .append(sqlHint)
                .append("where usr_login=? and usr_status!='Deleted' ")
                .append("and usr_type!='Identity Only'");
        return selectStmtSB.toString();
    }
    
    /** Returns the SQL query for retrieving the names of a given user's roles.
     *
     * @return an SQL query for retrieving a user's roles
     */
    public static final String getOIMUserRoles() {
        StringBuilder sb = new StringBuilder();
        // Resolves the login to usr_key, then to group keys through usg, then to ugp_name. Deleted
        // users yield no rows.
        sb.append("select ugp_name from ugp where ugp_key in (select ugp_key from usg where usr_key in (");
        sb.append(" select usr_key from usr where usr_login=? and usr_status!='Deleted'))");
        return sb.toString();
    }
    
    /** Returns the SQL query for retrieving information about a given user's challenge questions from the PCQ table.
     *
     * @return an SQL query for retrieving information about challenge questions
     */
    public static final String getChallengeResponseSearchQuery() {
        StringBuilder sb = new StringBuilder();
        // Returns one row per challenge response. The caller only checks whether any row exists.
        sb.append("select pcq.pcq_key from pcq pcq, usr usr where pcq.usr_key=usr.usr_key");
        sb.append(" and usr.usr_login=?");
        sb.append("and usr_status!='Deleted'");
        return sb.toString();
    }
    
    /** Returns the SQL query for locking a user.
     *
     * @return an SQL query for locking a user
     */
    public static final String getUserAutoLockQuery() {
        // Parameter 1 is the lock date and parameter 2 is the login. Only Active users are
        // updated.
        return "update usr set usr_login_attempts_ctr=usr_login_attempts_ctr+1,"
                + " usr_locked='1', usr_manually_locked='0',"
                + " usr_locked_on=? where usr_login=? and usr_status='Active'";
    }
    
    /** Returns the SQL query for clearing login attempts.
     *
     * @return an SQL query for clearing login attempts
     */
    public static final String getClearLoginAttemptsQuery() {
        // Both counters are reset for any status except Deleted.
        return "update usr set usr_login_attempts_ctr=0, usr_pwd_reset_attempts_ctr=0 where usr_login=? "
                + "and usr_status!='Deleted'";
    }
    
    /** Returns the SQL query for incrementing login attempts.
     *
     * @return an SQL query for incrementing login attempts
     */
    public static final String getIncrementLoginAttemptsQuery() {
        return "update usr set usr_login_attempts_ctr=usr_login_attempts_ctr+1 where usr_login=?"
                + " and usr_status='Active'";
    }
    
    /** Returns the SQL query for looking up the value for a given property.
     *
     * @param sqlHint the optional SQL hint string
     * @return an SQL query for looking up the value of a property
     */
    public static final String getSearchPropertyQuery(String sqlHint) {
       
        // Here "where" has its own leading space, so an empty hint still gives valid SQL.
        StringBuilder  selectStmtSB = new StringBuilder()
                .append("select pty_value from pty ").append(sqlHint)
                .append(" where pty_keyword=?");
           
        return selectStmtSB.toString();
    }
    
    
    /** Returns the SQL query for retrieving information about a group from the UGP table.
     *
     * @param sqlHint the optional SQL hint string
     * @return an SQL query for retrieving group information
     */
    public static String getGroupSearchQuery(String sqlHint) {
       
        // The column is upper-cased, so the caller must pass an upper-case value. It selects all
        // columns, but callers read only ugp_name.
        StringBuilder  selectStmtSB = new StringBuilder()
                .append("select * from ugp ").append(sqlHint).append("where UPPER(ugp_name)=? ");
           
        return selectStmtSB.toString();
    }
    
    /** Returns the SQL query for retrieving information about a group from the UGP table.
     *
     * @return an SQL query for retrieving group information
     */
    public static String getGroupsSearchQuery(String sqlHint) {
    	
    	// The caller supplies the LIKE wildcards. Same upper-case requirement as
    	// getGroupSearchQuery.
    	StringBuilder  selectStmtSB = new StringBuilder()
                .append("select * from ugp ").append(sqlHint).append("where UPPER(ugp_name) LIKE ? ");
         return selectStmtSB.toString();
    }
    
    
    /**
     * Returns the SQL query for looking up data about a given user.
     * @param sqlHint the optional SQL hint string
     * @return an SQL query for retrieving information about a user
     */
    public static String getUserSearchQueryByKey(String sqlHint) {
        // Same column list and filters as getUserSearchQuery, keyed by usr_key instead. Both must
        // stay in step with populateUserFromResultSet.
        StringBuilder  selectStmtSB = new StringBuilder()
                .append("select usr_password, usr_key, usr_type, usr_change_pwd_at_next_logon,")
                .append(" usr_disabled, usr_locked,")
                .append(" usr_login_attempts_ctr, usr_pwd_reset_attempts_ctr, usr_manually_locked,")
                .append(" usr_login, usr_pwd_expire_date, usr_pwd_warn_date from usr ")
                .append(sqlHint)
                .append("where usr_key=? and usr_status!='Deleted' ")
                .append("and usr_type!='Identity Only'");
        return selectStmtSB.toString();
    }
    
    
    public static String getUsersSearchQuery(String sqlHint){
    	
    	// No UPPER is applied to usr_login here, unlike the group queries.
    	StringBuilder  selectStmtSB = new StringBuilder()
                .append("select usr_login from usr ")
                .append(sqlHint)
                .append("where usr_login LIKE ? and usr_status!='Deleted' ")
                .append("and usr_type!='Identity Only'");
         return selectStmtSB.toString();
         
    }
    
   
    public static String getUsersForGroup(){
    	StringBuilder  selectStmtSB = new StringBuilder()
        .append("select usr_login from usr where usr_key in (select usr_key from usg where ugp_key in ( select ugp_key from ugp where UPPER(ugp_name)=?))");
        return selectStmtSB.toString();
    }
    
    
}
