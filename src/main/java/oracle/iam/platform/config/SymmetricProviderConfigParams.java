/*
 * Settings of the secret key: tcCryptoFactory reads its key store parameters and key password, and
 * setKeystoreProviderNames writes its key store provider.
 */
package oracle.iam.platform.config;

/**
 * The secret key's key store, key and provider.
 */
public interface SymmetricProviderConfigParams {

    void setSignatureProvider(String provider);

    String getSignatureProvider();

    void setKeysConfigParams(KeysConfigParams keysConfigParams);

    KeysConfigParams getKeysConfigParams();

    void setKeyStoreConfigParams(KeyStoreConfigParams keyStoreConfigParams);

    KeyStoreConfigParams getKeyStoreConfigParams();
}
