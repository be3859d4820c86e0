package oracle.iam.platform.utils.config.standalone;

/**
 * The key store of the signing certificate; it has the same settings as the secret key's.
 */
public class StandAlonePKIKeyStoreConfigParams extends StandAloneKeyStoreConfigParams {
}
