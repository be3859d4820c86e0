/*
 * Groups the key set and key store a secret-key provider uses, each defaulting to the standalone
 * versions read from system properties. The PKI subclass replaces both in its constructor, which
 * runs after these field initialisers, so for that subclass the getters return the signing-side
 * objects.
 */
package oracle.iam.platform.utils.config.standalone;

import oracle.iam.platform.config.KeyStoreConfigParams;
import oracle.iam.platform.config.KeysConfigParams;
import oracle.iam.platform.config.SymmetricProviderConfigParams;

public class StandAloneSymmetricProviderConfigParams implements SymmetricProviderConfigParams {

    /**
     * Has no default and stays null until it is set.
     */
    private String signatureProvider;
    private KeysConfigParams keysConfigParams = new StandAloneKeysConfigParams();
    private KeyStoreConfigParams keyStoreConfigParams = new StandAloneKeyStoreConfigParams();

    public void setSignatureProvider(String provider) {
        this.signatureProvider = provider;
    }

    public String getSignatureProvider() {
        return signatureProvider;
    }

    public void setKeysConfigParams(KeysConfigParams keysConfigParams) {
        this.keysConfigParams = keysConfigParams;
    }

    public KeysConfigParams getKeysConfigParams() {
        return keysConfigParams;
    }

    public void setKeyStoreConfigParams(KeyStoreConfigParams keyStoreConfigParams) {
        this.keyStoreConfigParams = keyStoreConfigParams;
    }

    public KeyStoreConfigParams getKeyStoreConfigParams() {
        return keyStoreConfigParams;
    }
}
