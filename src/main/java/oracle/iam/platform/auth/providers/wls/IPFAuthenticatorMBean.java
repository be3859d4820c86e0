package oracle.iam.platform.auth.providers.wls;

import weblogic.management.security.ProviderMBean;

/**
 * The configuration of the IPF authentication provider, which the server hands to it: its
 * description, version and JAAS control flag (REQUIRED, OPTIONAL, REQUISITE or SUFFICIENT).
 */
public interface IPFAuthenticatorMBean extends ProviderMBean {

    String getDescription();

    String getVersion();

    String getControlFlag();
}
