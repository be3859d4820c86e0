package oracle.iam.platform.context;

import oracle.iam.platform.Platform;

public class MultiTenancyUtility {

    /** Whether the platform serves several tenants (the setting multitenancy.enabled). */
    public static boolean isMultiTenancyEnv() {
        return Platform.getConfiguration().isMultiTenancyEnabled();
    }
}
