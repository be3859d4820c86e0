package oracle.iam.platform.utils;

import oracle.iam.platform.config.PKIProviderConfigParams;
import oracle.iam.platform.config.SymmetricProviderConfigParams;

/**
 * The crypto configuration: the secret key side and the signing (PKI) side.
 */
public interface CryptoConfig {

    void setPKIProviderConfigParams(PKIProviderConfigParams pkiProviderConfigParams);

    PKIProviderConfigParams getPKIProviderConfigParams();

    void setSymmetricProviderConfig(SymmetricProviderConfigParams symmetricProviderConfigParams);

    SymmetricProviderConfigParams getSymmetricProviderConfig();
}
