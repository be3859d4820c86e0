/*
 * Host stand-in for the WebLogic server: it does the server's part for this project's WebLogic
 * plug-ins. As a running server whose realm has the Xellerate provider and the IPF authentication
 * provider, it initialises IPFAuthenticationProviderImpl with its MBean values
 * (stubs/config/ipf-provider.properties), and logs a user in through the realm's login modules:
 * those of the JAAS entry xlWebLogic (stubs/config/jaas.config), then the entry that the IPF
 * provider returns. It prints the subject's principals, or the failure.
 *
 * Usage: host.WebLogic <user> <password>
 */
package host;

import java.io.InputStream;
import java.util.Properties;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import oracle.iam.platform.auth.providers.wls.IPFAuthenticationProviderImpl;
import oracle.iam.platform.auth.providers.wls.IPFAuthenticatorMBean;
import weblogic.management.provider.ManagementService;
import weblogic.management.runtime.ServerRuntimeMBean;

public final class WebLogic {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("Usage: host.WebLogic <user> <password>");
            System.exit(2);
        }
        ManagementService.setServerRuntime(new ServerRuntimeMBean() {
            public String getState() {
                return "RUNNING";
            }
        });
        final Properties values = new Properties();
        InputStream in = WebLogic.class.getClassLoader().getResourceAsStream("ipf-provider.properties");
        values.load(in);
        in.close();
        IPFAuthenticationProviderImpl provider = new IPFAuthenticationProviderImpl();
        provider.initialize(new IPFAuthenticatorMBean() {
            public String getDescription() {
                return values.getProperty("description");
            }

            public String getVersion() {
                return values.getProperty("version");
            }

            public String getControlFlag() {
                return values.getProperty("controlFlag");
            }
        }, null);

        AppConfigurationEntry[] realm = Configuration.getConfiguration().getAppConfigurationEntry("xlWebLogic");
        final AppConfigurationEntry[] entries = new AppConfigurationEntry[realm.length + 1];
        System.arraycopy(realm, 0, entries, 0, realm.length);
        entries[realm.length] = provider.getLoginModuleConfiguration();
        int status = Login.loginAndPrint("xlWebLogic", new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return entries;
            }
        }, args[0], args[1]);
        provider.shutdown();
        System.exit(status);
    }
}
