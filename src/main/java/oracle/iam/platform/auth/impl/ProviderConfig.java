package oracle.iam.platform.auth.impl;

/**
 * A helper class for connection parameters to the OIM database.
 */
public class ProviderConfig {
    /**
     * Every field except the timeout is final. The timeout has no setter, so all settings are
     * fixed after construction.
     */
    private final String url;
    private final String driver;
    private final String user;
    /**
     * Stored and returned without copying, so the caller and this object share one array.
     */
    private final char[] passwd;
    private final String pKIKeyStoreProviderName;
    private final String symmetricKeyKeystoreProviderName;
    /**
     * 5*60 = 300, which the UCP pool takes as seconds. Only the six-argument constructor keeps
     * this default.
     */
    private Integer inactiveConnectionTimeout = 5*60; // default value
    
    /**
     * Returns an instance of <code>ProviderConfig</code>.
     *
     * @param url the JDBC URL for the OIM database
     * @param driver the JDBC driver name
     * @param user the user ID used to connect to the OIM database
     * @param passwd the password used to connect to the OIM database
     * @param pKIKeyStoreProviderName the name of the PKI keystore provider
     * @param symmetricKeyKeystoreProviderName the name of the symmetric keystore provider
     */
    public ProviderConfig(String url, String driver, String user,
            char[] passwd, String pKIKeyStoreProviderName, String symmetricKeyKeystoreProviderName ) {
        this.url = url;
        this.driver = driver;
        this.user = user;
        this.passwd = passwd;
        this.pKIKeyStoreProviderName = pKIKeyStoreProviderName;
        this.symmetricKeyKeystoreProviderName = symmetricKeyKeystoreProviderName;
    }
    
    /**
     * Returns an instance of <code>ProviderConfig</code>.
     *
     * @param url the JDBC URL for the OIM database
     * @param driver the JDBC driver name
     * @param user the user ID used to connect to the OIM database
     * @param passwd the password used to connect to the OIM database
     * @param pKIKeyStoreProviderName the name of the PKI keystore provider
     * @param symmetricKeyKeystoreProviderName the name of the symmetric keystore provider
     * @param inactiveConnectionTimeout the inactive connection timeout
     */
    public ProviderConfig(String url, String driver, String user,
            char[] passwd, String pKIKeyStoreProviderName, String symmetricKeyKeystoreProviderName, Integer inactiveConnectionTimeout) {
        this.url = url;
        this.driver = driver;
        this.user = user;
        this.passwd = passwd;
        this.pKIKeyStoreProviderName = pKIKeyStoreProviderName;
        this.symmetricKeyKeystoreProviderName = symmetricKeyKeystoreProviderName;
        // Replaces the default. A null value is kept as it is, and DBStore then fails when it
        // unboxes it.
        this.inactiveConnectionTimeout = inactiveConnectionTimeout;
    }

    /**
     * Returns the value of the JDBC URL.
     *
     * @return a String object representing the JDBC URL value
     */
    public String getURL() {
        return url;
    }

    /**
     * Returns the value of the JDBC driver.
     *
     * @return a String object representing the JDBC driver value
     */
    public String getDriver() {
        return driver;
    }

    /**
     * Returns the value of the user ID used to connect to the OIM
     * database.
     *
     * @return a String object representing the user ID
     */
    public String getUser() {
        return user;
    }

    /**
     * Returns the value of the password used to connect to the OIM
     * database.
     *
     * @return the password as a character array
     */
    public char[] getPasswd() {
        return passwd;
    }

    /**
     * Returns the name of the PKI keystore provider.
     *
     * @return the name of the PKI keystore provider
     */
    public String getPKIKeyStoreProviderName() {
        return pKIKeyStoreProviderName;
    }
    
    /**
     * Returns the name of the symmetric keystore provider.
     *
     * @return the name of the symmetric keystore provider
     */
    public String getSymmetricKeyKeystoreProviderName() {
        return symmetricKeyKeystoreProviderName;
    }

    /**
     * Returns the value of inactive connection timeout.
     *
     * @return inactive connection timeout.
     */
    
    public Integer getInactiveConnectionTimeout() {
        return inactiveConnectionTimeout;
    }

    /**
     * Returns the configurable parameters as a String object.
     *
     * @return the configurable parameters as a String object
     */
    @Override
    public String toString() {
        // Leaves out the password and the inactive connection timeout.
        return "URL - " + url + ", " + "Driver - " + driver +
        ", " + "User - " + user + ", " + "Symmetric Key Keystore Provider - " +
        symmetricKeyKeystoreProviderName + ", " + "PKI Keystore Provider - " + pKIKeyStoreProviderName ;
    }
}
