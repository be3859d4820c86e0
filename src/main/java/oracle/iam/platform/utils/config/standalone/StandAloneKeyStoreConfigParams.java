package oracle.iam.platform.utils.config.standalone;

import oracle.iam.platform.config.KeyStoreConfigParams;

/**
 * The key store outside the server, from settings (system properties): xl.keystore, its path
 * (default .xlkeystore in the working folder), xl.keystore.password (default xellerate) and
 * xl.keystore.type (default JCEKS).
 */
public class StandAloneKeyStoreConfigParams implements KeyStoreConfigParams {

    private String provider;

    static String password() {
        return System.getProperty("xl.keystore.password", "xellerate");
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    public String getLocation() {
        return System.getProperty("xl.keystore", ".xlkeystore");
    }

    public String getType() {
        return System.getProperty("xl.keystore.type", "JCEKS");
    }

    public String getPassword() {
        return password();
    }
}
