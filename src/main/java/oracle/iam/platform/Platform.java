package oracle.iam.platform;

import oracle.iam.platform.utils.Configuration;

/**
 * Entry point to the platform's services.
 */
public class Platform {

    private static final Configuration CONFIGURATION = new Configuration();

    public static Configuration getConfiguration() {
        return CONFIGURATION;
    }
}
