/*
 * Stand-in for the database vendor's XA data source class, which the two command-line tools load
 * by name before they connect. Loading it registers H2's JDBC driver, through which the tools then
 * reach the database named by the -dbURL they are given.
 */
package oracle.jdbc.xa.client;

public class OracleXADataSource {

    static {
        org.h2.Driver.load();
    }
}
