/*
 * Stand-in for the connection pool's oracle.ucp.jdbc.PoolDataSource, which no registry serves:
 * only what this project calls.
 */
package oracle.ucp.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface PoolDataSource {

    void setConnectionFactoryClassName(String className) throws SQLException;

    void setURL(String url) throws SQLException;

    void setUser(String user) throws SQLException;

    void setPassword(String password) throws SQLException;

    void setInactiveConnectionTimeout(int seconds) throws SQLException;

    void setValidateConnectionOnBorrow(boolean validate) throws SQLException;

    void setConnectionPoolName(String name) throws SQLException;

    Connection getConnection() throws SQLException;
}
