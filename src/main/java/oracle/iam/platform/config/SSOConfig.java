/*
 * Flag fixed at construction that tells whether single sign-on is enabled.
 */
package oracle.iam.platform.config;

/**
 * Single sign-on settings.
 */
public class SSOConfig {

    private final boolean ssoEnabled;

    public SSOConfig(boolean ssoEnabled) {
        this.ssoEnabled = ssoEnabled;
    }

    public boolean isSsoEnabled() {
        return ssoEnabled;
    }
}
