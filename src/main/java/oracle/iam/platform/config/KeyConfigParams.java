package oracle.iam.platform.config;

/**
 * A key of a key store: its alias and password.
 */
public interface KeyConfigParams {

    String getAlias();

    String getPassword();
}
