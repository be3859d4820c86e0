package oracle.iam.platform.utils.config.standalone;

/**
 * The signing key, whose certificate verifies signed messages: the setting xl.signature.alias,
 * by default "xell".
 */
public class StandAlonePKIKeyConfigParams extends StandAloneKeyConfigParams {

    @Override
    public String getAlias() {
        return System.getProperty("xl.signature.alias", "xell");
    }
}
