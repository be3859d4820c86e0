package oracle.iam.platform.utils.config.standalone;

import oracle.iam.platform.config.PKIProviderConfigParams;

/**
 * The signing side: by default the signing key of the PKI key store settings.
 */
public class StandAlonePKIProviderConfigParams extends StandAloneSymmetricProviderConfigParams implements PKIProviderConfigParams {

    public StandAlonePKIProviderConfigParams() {
        setKeysConfigParams(new StandAlonePKIKeysConfigParams());
        setKeyStoreConfigParams(new StandAlonePKIKeyStoreConfigParams());
    }
}
