/*
 * Holds the one key-parameter object used to find a key. The public constructor uses the
 * standalone secret key, and subclasses pass a different one through the package-private
 * constructor.
 */
package oracle.iam.platform.utils.config.standalone;

import oracle.iam.platform.config.KeyConfigParams;
import oracle.iam.platform.config.KeysConfigParams;

public class StandAloneKeysConfigParams implements KeysConfigParams {

    private KeyConfigParams keyConfigParams;

    public StandAloneKeysConfigParams() {
        this(new StandAloneKeyConfigParams());
    }

    StandAloneKeysConfigParams(KeyConfigParams keyConfigParams) {
        this.keyConfigParams = keyConfigParams;
    }

    public void setKeyConfigParams(KeyConfigParams keyConfigParams) {
        this.keyConfigParams = keyConfigParams;
    }

    public KeyConfigParams getKeyConfigParams() {
        return keyConfigParams;
    }
}
