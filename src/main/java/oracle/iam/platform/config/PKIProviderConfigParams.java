package oracle.iam.platform.config;

/**
 * The signing certificate's key store, key and signature provider.
 */
public interface PKIProviderConfigParams {

    void setSignatureProvider(String provider);

    String getSignatureProvider();

    void setKeysConfigParams(KeysConfigParams keysConfigParams);

    KeysConfigParams getKeysConfigParams();

    void setKeyStoreConfigParams(KeyStoreConfigParams keyStoreConfigParams);

    KeyStoreConfigParams getKeyStoreConfigParams();
}
