/*
 * Keeps one shared crypto configuration, which is standalone until setCryptoConfig replaces it,
 * and reads keys and certificates from the key stores that configuration describes. getSecretKey
 * and getSignatureCertificate load their key store from its file on every call and then take the
 * configured entry. Any failure, such as a missing file or a wrong password, comes out as
 * tcCryptoException. Provider names are checked against the installed security providers first.
 */
package com.selmedor.xl.crypto;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;

import oracle.iam.platform.config.KeyStoreConfigParams;
import oracle.iam.platform.config.KeysConfigParams;
import oracle.iam.platform.utils.CryptoConfig;
import oracle.iam.platform.utils.config.standalone.StandAloneCryptoConfig;

/**
 * Holds the crypto configuration (key stores, keys, providers) that tcCryptoUtil uses, and reads
 * the keys from the key stores it names. A provider name that this JVM does not have is passed
 * over, and the JVM's own providers do the work.
 */
public class tcCryptoFactory {

    /**
     * Read by every method here, and swapped for all later lookups by setCryptoConfig.
     */
    private static CryptoConfig cryptoConfig = new StandAloneCryptoConfig();

    public static void setCryptoConfig(CryptoConfig config) {
        cryptoConfig = config;
    }

    /**
     * Writes into the current configuration objects, so if setCryptoConfig is called afterwards
     * these names are lost with the old configuration.
     */
    public static void setKeystoreProviderNames(String pkiKeyStoreProviderName, String symmetricKeyKeystoreProviderName) {
        cryptoConfig.getPKIProviderConfigParams().getKeyStoreConfigParams().setProvider(pkiKeyStoreProviderName);
        cryptoConfig.getSymmetricProviderConfig().getKeyStoreConfigParams().setProvider(symmetricKeyKeystoreProviderName);
    }

    static Key getSecretKey(String keyName) throws tcCryptoException {
        KeysConfigParams keys = cryptoConfig.getSymmetricProviderConfig().getKeysConfigParams();
        try {
            // The key password comes from the keys configuration, separate from the key store
            // password used in loadKeyStore; an alias that is not in the store makes getKey return
            // null rather than throw.
            return loadKeyStore(cryptoConfig.getSymmetricProviderConfig().getKeyStoreConfigParams())
                    .getKey(keyName, keys.getKeyConfigParams().getPassword().toCharArray());
        } catch (Exception e) {
            throw new tcCryptoException(e);
        }
    }

    static Certificate getSignatureCertificate() throws tcCryptoException {
        KeysConfigParams keys = cryptoConfig.getPKIProviderConfigParams().getKeysConfigParams();
        try {
            return loadKeyStore(cryptoConfig.getPKIProviderConfigParams().getKeyStoreConfigParams())
                    .getCertificate(keys.getKeyConfigParams().getAlias());
        } catch (Exception e) {
            throw new tcCryptoException(e);
        }
    }

    static String getSignatureProvider() {
        return availableProvider(cryptoConfig.getPKIProviderConfigParams().getSignatureProvider());
    }

    static String availableProvider(String name) {
        // Null for a null or uninstalled name, and callers then ask for the JVM's default
        // provider.
        return name != null && Security.getProvider(name) != null ? name : null;
    }

    private static KeyStore loadKeyStore(KeyStoreConfigParams params) throws Exception {
        String provider = availableProvider(params.getProvider());
        KeyStore keyStore = provider != null ? KeyStore.getInstance(params.getType(), provider)
                : KeyStore.getInstance(params.getType());
        InputStream in = new FileInputStream(params.getLocation());
        try {
            keyStore.load(in, params.getPassword().toCharArray());
        } finally {
            in.close();
        }
        return keyStore;
    }
}
