/*
 * Serves user lookups from the usr table. Each method gets a new connection from jdbc/operationsDB
 * through JNDI and runs one query. The query matches the login without regard to case and skips
 * rows whose status is Deleted. The connection is closed in a finally block. SQL and naming
 * failures come out as UserDetailsException.
 */
package oracle.iam.identity.usermgmt.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.userpreferences.UserDetailsException;
import oracle.iam.platform.utils.userpreferences.UserDetailsProvider;

/**
 * The user details plug-in: reads users from the database (jdbc/operationsDB).
 */
public class UserDetailsProviderImpl implements UserDetailsProvider {

    /**
     * The user's key, names, and its LOCALE and TIMEZONE preferences where set; no entries for a
     * login that is not a user (such as the anonymous user).
     */
    public Map getUserDetails(String oimUserLogin) throws UserDetailsException {
        Map<String, Object> details = new HashMap<String, Object>();
        // Upper on both sides makes the match case-insensitive; if several live rows differ only
        // in case, only the first row returned is used.
        String sql = "select usr_key, usr_first_name, usr_last_name, usr_locale, usr_timezone from usr"
                + " where upper(usr_login)=upper(?) and usr_status!='Deleted'";
        Connection con = null;
        try {
            con = connection();
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setString(1, oimUserLogin);
            ResultSet rs = ps.executeQuery();
            // An unknown login gives an empty map, whereas getOIMUserLoginId throws for it.
            if (rs.next()) {
                details.put("USR_KEY", rs.getLong("usr_key"));
                details.put("USR_FIRST_NAME", rs.getString("usr_first_name"));
                details.put("USR_LAST_NAME", rs.getString("usr_last_name"));
                if (rs.getString("usr_locale") != null) {
                    // The key is the enum name that ContextManager.getResolvedLocale reads back; a
                    // tag such as fr-CA becomes Locale fr_CA, and a malformed tag gives an empty
                    // or partial Locale rather than an error.
                    details.put(ContextManager.USERDETAILS.LOCALE.name(), Locale.forLanguageTag(rs.getString("usr_locale")));
                }
                if (rs.getString("usr_timezone") != null) {
                    // TimeZone.getTimeZone gives GMT for an unknown id, so a bad stored value
                    // fails silently.
                    details.put(ContextManager.USERDETAILS.TIMEZONE.name(), TimeZone.getTimeZone(rs.getString("usr_timezone")));
                }
            }
            return details;
        } catch (SQLException e) {
            throw new UserDetailsException("The details of user " + oimUserLogin + " cannot be read", e);
        } finally {
            close(con);
        }
    }

    /** The login of the user whose login is the JAAS login, ignoring case. */
    public String getOIMUserLoginId(String jaasLoginId) throws UserDetailsException {
        Connection con = null;
        try {
            con = connection();
            PreparedStatement ps = con.prepareStatement("select usr_login from usr where upper(usr_login)=upper(?) and usr_status!='Deleted'");
            ps.setString(1, jaasLoginId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                throw new UserDetailsException("No user has the login " + jaasLoginId);
            }
            // Returns the stored spelling, for example JDoe for the JAAS login jdoe.
            return rs.getString(1);
        } catch (SQLException e) {
            throw new UserDetailsException("The user with login " + jaasLoginId + " cannot be read", e);
        } finally {
            close(con);
        }
    }

    /**
     * Creates a new InitialContext on each call; the caller owns the connection and must close it.
     */
    private static Connection connection() throws UserDetailsException, SQLException {
        try {
            return ((DataSource) new InitialContext().lookup("jdbc/operationsDB")).getConnection();
        } catch (NamingException e) {
            throw new UserDetailsException("No data source jdbc/operationsDB", e);
        }
    }

    /**
     * Null-safe, so it can run in finally when connection() itself failed.
     */
    private static void close(Connection con) {
        try {
            if (con != null) {
                con.close();
            }
        } catch (SQLException e) {
            // the connection is given up either way
        }
    }
}
