package oracle.iam.platform.config;

/**
 * A key store: where it is, its type and password, and the provider that reads it.
 */
public interface KeyStoreConfigParams {

    void setProvider(String provider);

    String getProvider();

    String getLocation();

    String getType();

    String getPassword();
}
