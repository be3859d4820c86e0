package oracle.iam.platform.utils.config.standalone;

import oracle.iam.platform.config.KeyConfigParams;

/**
 * The secret key "DBSecretKey"; its password is the setting xl.key.password, by default the key
 * store's password.
 */
public class StandAloneKeyConfigParams implements KeyConfigParams {

    public String getAlias() {
        return "DBSecretKey";
    }

    public String getPassword() {
        return System.getProperty("xl.key.password", StandAloneKeyStoreConfigParams.password());
    }
}
