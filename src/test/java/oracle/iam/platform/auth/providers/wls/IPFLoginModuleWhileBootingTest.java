/*
 * Checks that a JAAS login through two required modules, the Xellerate module and the one that
 * IPFAuthenticationProviderImpl configures, succeeds while the server runtime reports the STARTING
 * state. The login should yield exactly one WLSUserImpl principal. The test sets the runtime state
 * first, then builds the database, a user and a challenge answer, and only then initializes the
 * provider and logs in.
 */
package oracle.iam.platform.auth.providers.wls;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;

import org.junit.Test;

import com.selmedor.xl.security.wl.XellerateLoginModuleImpl;

import host.Login;
import support.Fixture;
import weblogic.management.provider.ManagementService;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.security.principal.WLSUserImpl;

/** While the server boots, the IPF module takes no part: no directory is needed to log in. */
public class IPFLoginModuleWhileBootingTest {

    @Test
    public void theRealmLogsInWithoutTheIpfModule() throws Exception {
        // The runtime state is set before the provider is initialized and before the login runs,
        // so both see a server that is still booting.
        ManagementService.setServerRuntime(new ServerRuntimeMBean() {
            public String getState() {
                return "STARTING";
            }
        });
        Fixture.database();
        // Key 10 with a null salt stores the password unsalted; the user is stored as JDOE but
        // logs in below as lowercase jdoe.
        Fixture.user(10, "JDOE", "Secret1", null);
        // Uses the same key 10 as the user, so the challenge answer belongs to JDOE.
        Fixture.challenge(10);
        IPFAuthenticationProviderImpl provider = new IPFAuthenticationProviderImpl();
        provider.initialize(IPFAuthenticationProviderTest.mbean("REQUIRED"), null);
        final AppConfigurationEntry[] entries = {new AppConfigurationEntry(XellerateLoginModuleImpl.class.getName(),
                LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>()), provider.getLoginModuleConfiguration()};
        // The configuration hands back the same two entries whatever application name is asked
        // for.
        Subject subject = Login.login("realm", new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return entries;
            }
        }, "jdoe", "Secret1".toCharArray());
        // Exactly one WLS user principal must come out of the combined login.
        assertEquals(1, subject.getPrincipals(WLSUserImpl.class).size());
    }
}
