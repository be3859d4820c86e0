/*
 * A key set whose one key is the signing key, not the secret key.
 */
package oracle.iam.platform.utils.config.standalone;

public class StandAlonePKIKeysConfigParams extends StandAloneKeysConfigParams {

    public StandAlonePKIKeysConfigParams() {
        super(new StandAlonePKIKeyConfigParams());
    }
}
