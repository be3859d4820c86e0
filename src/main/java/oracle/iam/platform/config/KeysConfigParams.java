/*
 * Holds the alias and password settings of one key, which tcCryptoFactory reads.
 */
package oracle.iam.platform.config;

public interface KeysConfigParams {

    void setKeyConfigParams(KeyConfigParams keyConfigParams);

    KeyConfigParams getKeyConfigParams();
}
