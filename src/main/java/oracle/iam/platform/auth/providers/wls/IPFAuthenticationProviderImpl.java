/*
 * WebLogic authentication provider that plugs the IPF login module into the server's login chain.
 * WebLogic calls initialize with the provider's MBean, which supplies the description text and the
 * JAAS control flag. getLoginModuleConfiguration then hands back the login module class name, that
 * flag and fixed options. No assertion module, principal validator or identity asserter is
 * supplied.
 */
package oracle.iam.platform.auth.providers.wls;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.security.auth.login.AppConfigurationEntry;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.AuthenticationProviderV2;
import weblogic.security.spi.IdentityAsserterV2;
import weblogic.security.spi.PrincipalValidator;
import weblogic.security.spi.SecurityServices;

/**
 * Implements the Security Service Provider Interface (SSPI) V2
 */
public final class IPFAuthenticationProviderImpl implements AuthenticationProviderV2 {

    private static Logger logger =
        Logger.getLogger("oracle.iam.platform.auth.providers.wls.IPFAuthenticationProviderImpl");
    /**
     * Default text, replaced in initialize by the MBean's description and version joined by a
     * newline.
     */
    private String description = "Authentication provider to enforce Integrated Password Flow";
    private IPFAuthenticatorMBean myMBean;
    /**
     * Null until initialize runs, so the login module configuration is only meaningful after it.
     */
    private AppConfigurationEntry.LoginModuleControlFlag controlFlag;


    public void initialize(ProviderMBean mbean, SecurityServices services) {
        myMBean = (IPFAuthenticatorMBean) mbean;
        description = myMBean.getDescription() + "\n" + myMBean.getVersion();

        // Matched without regard to case, so "required" and "REQUIRED" both give REQUIRED. Any
        // other value is logged and rejected with IllegalArgumentException before a flag is
        // stored.
        String flag = myMBean.getControlFlag();
        if (flag.equalsIgnoreCase("REQUIRED")) {
            controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
        } else if (flag.equalsIgnoreCase("OPTIONAL")) {
            controlFlag = AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
        } else if (flag.equalsIgnoreCase("REQUISITE")) {
            controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
        } else if (flag.equalsIgnoreCase("SUFFICIENT")) {
            controlFlag = AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
        } else {
            logger.severe("Invalid Control Flag");
            throw new IllegalArgumentException("invalid flag value" + flag);
        }
        logger.finest("IPFAuthenticationProvider initialized with control flag: " + controlFlag);
    }

    /**
     * @see weblogic.security.spi.AuthenticationProviderV2#getDescription()
     */
    public String getDescription() {
        return description;
    }

    /**
     * @see weblogic.security.spi.AuthenticationProviderV2#shutdown()
     */
    public void shutdown() {
        logger.finest("Shutting down login module");
    }

    /**
     * @see weblogic.security.spi.AuthenticationProviderV2#getLoginModuleConfiguration()
     */
    public AppConfigurationEntry getLoginModuleConfiguration() {

        HashMap<String,Object> options = new HashMap<String,Object>();
        // Fixed options telling the login module it runs on WebLogic against an LDAP identity
        // store.
        options.put("oracle.iam.platform.auth.providers.common.ipf.SERVER_TYPE", "WLS");
        options.put("IDSTORE_TYPE", "LDAP");
        // The login module is named by a class string, so the JAAS framework loads it rather than
        // this class referencing it directly.
        return new AppConfigurationEntry(
            "oracle.iam.platform.auth.providers.common.IPFLoginModule", controlFlag, options);
    }

    /**
     * @see weblogic.security.spi.AuthenticationProviderV2#getAssertionModuleConfiguration()
     */
    public AppConfigurationEntry getAssertionModuleConfiguration() {
        // Null means this provider takes part only in login, not in identity assertion.
        return null;
    }

    /**
     * @see		weblogic.security.spi.PrincipalValidatorProvider#getPrincipalValidator
     */

    public PrincipalValidator getPrincipalValidator() {
        return null;
    }

    /**
     * @see		weblogic.security.spi.IdentityAsserterProvider#getIdentityAsserter
     */
    public IdentityAsserterV2 getIdentityAsserter() {
        return null;
    }
}
