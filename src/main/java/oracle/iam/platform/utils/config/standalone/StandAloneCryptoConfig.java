/*
 * Holds the two parameter sets a crypto consumer reads: the secret-key side and the signing side.
 * Each field starts as a new standalone default whose values come from system properties, and each
 * setter replaces it. Because every instance builds its own defaults, replacing one here leaves
 * other instances unchanged.
 */
package oracle.iam.platform.utils.config.standalone;

import oracle.iam.platform.config.PKIProviderConfigParams;
import oracle.iam.platform.config.SymmetricProviderConfigParams;
import oracle.iam.platform.utils.CryptoConfig;

/**
 * Crypto configuration outside the server; a new one holds the default key store settings.
 */
public class StandAloneCryptoConfig implements CryptoConfig {

    /**
     * The PKI default changes its key set and key store in its constructor, so it points at the
     * signing key.
     */
    private PKIProviderConfigParams pkiProviderConfigParams = new StandAlonePKIProviderConfigParams();
    private SymmetricProviderConfigParams symmetricProviderConfigParams = new StandAloneSymmetricProviderConfigParams();

    public void setPKIProviderConfigParams(PKIProviderConfigParams pkiProviderConfigParams) {
        this.pkiProviderConfigParams = pkiProviderConfigParams;
    }

    public PKIProviderConfigParams getPKIProviderConfigParams() {
        return pkiProviderConfigParams;
    }

    public void setSymmetricProviderConfig(SymmetricProviderConfigParams symmetricProviderConfigParams) {
        this.symmetricProviderConfigParams = symmetricProviderConfigParams;
    }

    public SymmetricProviderConfigParams getSymmetricProviderConfig() {
        return symmetricProviderConfigParams;
    }
}
