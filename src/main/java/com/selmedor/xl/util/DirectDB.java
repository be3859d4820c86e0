package com.selmedor.xl.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * One database connection for the calling thread, from the data source jdbc/operationsDB:
 * useDirectDB() finds the data source, getConnection() opens the connection on first use and
 * returns the same one after that, clear() closes it.
 */
public class DirectDB {

    private static final ThreadLocal<DataSource> dataSource = new ThreadLocal<DataSource>();
    private static final ThreadLocal<Connection> connection = new ThreadLocal<Connection>();

    public static void useDirectDB() throws NamingException {
        InitialContext ic = new InitialContext();
        try {
            dataSource.set((DataSource) ic.lookup("jdbc/operationsDB"));
        } finally {
            ic.close();
        }
    }

    public static Connection getConnection() throws SQLException {
        Connection con = connection.get();
        if (con == null) {
            if (dataSource.get() == null) {
                throw new SQLException("useDirectDB() was not called on this thread");
            }
            con = dataSource.get().getConnection();
            connection.set(con);
        }
        return con;
    }

    public static void clear() {
        Connection con = connection.get();
        connection.remove();
        dataSource.remove();
        if (con != null) {
            try {
                con.close();
            } catch (SQLException e) {
                // the connection is given up either way
            }
        }
    }
}
