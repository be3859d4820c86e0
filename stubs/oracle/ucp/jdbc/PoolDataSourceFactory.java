/*
 * Stand-in for the connection pool's oracle.ucp.jdbc.PoolDataSourceFactory, which no registry
 * serves: only what this project calls. Its data source hands on to JDBC: the connection factory
 * class (the JDBC driver class) is loaded, and each borrowed connection is opened by DriverManager
 * for the URL, user and password set; closing it ends it. Idle-time and validation settings have
 * no effect here, as nothing is kept between borrows.
 */
package oracle.ucp.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class PoolDataSourceFactory {

    public static PoolDataSource getPoolDataSource() {
        return new PoolDataSource() {
            private String url;
            private String user;
            private String password;

            public void setConnectionFactoryClassName(String className) throws SQLException {
                try {
                    Class.forName(className);
                } catch (ClassNotFoundException e) {
                    throw new SQLException("Connection factory class not found: " + className, e);
                }
            }

            public void setURL(String url) {
                this.url = url;
            }

            public void setUser(String user) {
                this.user = user;
            }

            public void setPassword(String password) {
                this.password = password;
            }

            public void setInactiveConnectionTimeout(int seconds) {
            }

            public void setValidateConnectionOnBorrow(boolean validate) {
            }

            public void setConnectionPoolName(String name) {
            }

            public Connection getConnection() throws SQLException {
                return DriverManager.getConnection(url, user, password);
            }
        };
    }
}
