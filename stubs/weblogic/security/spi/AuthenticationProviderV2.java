/*
 * Stand-in for weblogic.security.spi.AuthenticationProviderV2, which no registry serves: only what this project calls.
 */
package weblogic.security.spi;

import javax.security.auth.login.AppConfigurationEntry;

import weblogic.management.security.ProviderMBean;

/**
 * An authentication provider: the server initialises it and runs the login module entry it gives.
 */
public interface AuthenticationProviderV2 {

    void initialize(ProviderMBean mbean, SecurityServices services);

    String getDescription();

    void shutdown();

    AppConfigurationEntry getLoginModuleConfiguration();

    AppConfigurationEntry getAssertionModuleConfiguration();

    PrincipalValidator getPrincipalValidator();

    IdentityAsserterV2 getIdentityAsserter();
}
