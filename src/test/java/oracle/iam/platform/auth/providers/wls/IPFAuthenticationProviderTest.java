/*
 * Runs a two-entry JAAS realm, XellerateLoginModuleImpl followed by the login module of
 * IPFAuthenticationProviderImpl, both REQUIRED. It checks how logins change the user's entry in an
 * in-memory LDAP server, where the failure counter, lock flag, reason and dates are read and
 * written. Class setup reports the server runtime as RUNNING, starts the directory and builds the
 * configuration once. Each test reloads the database, gives policy 1 a maximum of 3 login attempts
 * and a 30-minute lockout, adds user 10, and recreates an empty dc=oim tree with ou=people.
 */
package oracle.iam.platform.auth.providers.wls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selmedor.xl.security.wl.XellerateLoginModuleImpl;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import host.Login;
import support.Fixture;
import support.Ldap;
import weblogic.management.provider.ManagementService;
import weblogic.management.runtime.ServerRuntimeMBean;

/** The IPF provider's login module beside the Xellerate one, as a realm with both runs them. */
public class IPFAuthenticationProviderTest {

    private static InMemoryDirectoryServer ldap;
    private static Configuration realm;

    /**
     * Builds an MBean that returns a fixed description and version and the given control flag
     * text, so tests can feed in any flag, valid or not.
     */
    static IPFAuthenticatorMBean mbean(final String flag) {
        return new IPFAuthenticatorMBean() {
            public String getDescription() {
                return "IPF";
            }

            public String getVersion() {
                return "1.0";
            }

            public String getControlFlag() {
                return flag;
            }
        };
    }

    @BeforeClass
    public static void realm() throws Exception {
        // Gives the provider a server runtime that reports RUNNING before the provider is
        // initialised.
        ManagementService.setServerRuntime(new ServerRuntimeMBean() {
            public String getState() {
                return "RUNNING";
            }
        });
        ldap = Ldap.start();
        IPFAuthenticationProviderImpl provider = new IPFAuthenticationProviderImpl();
        provider.initialize(mbean("Required"), null);
        // The Xellerate entry comes first and the provider's entry second, and the same array is
        // returned for every application name.
        final AppConfigurationEntry[] entries = {new AppConfigurationEntry(XellerateLoginModuleImpl.class.getName(),
                LoginModuleControlFlag.REQUIRED, new java.util.HashMap<String, Object>()), provider.getLoginModuleConfiguration()};
        realm = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return entries;
            }
        };
    }

    @AfterClass
    public static void stop() {
        ldap.shutDown(true);
    }

    @Before
    public void users() throws Exception {
        Fixture.database();
        Fixture.update("update pwr set pwr_max_login_attempts=3, pwr_lockout_duration=30 where pwr_key='1'");
        Fixture.user(10, "JDOE", "Secret1", null);
        Fixture.challenge(10);
        ldap.clear();
        ldap.add(new Entry("dn: dc=oim", "objectClass: domain", "dc: oim"));
        ldap.add(new Entry("dn: ou=people,dc=oim", "objectClass: organizationalUnit", "ou: people"));
    }

    /**
     * Formats a time in LDAP generalized-time form in UTC, for example 31 minutes before now, for
     * orclUserLockedOnDate. The 60000L keeps the multiplication in long arithmetic.
     */
    private static String minutesAgo(int minutes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    private static String attribute(String name) throws Exception {
        return ldap.getEntry("uid=jdoe,ou=people,dc=oim").getAttributeValue(name);
    }

    /**
     * Turns the outcome into true or false, so tests can make failed tries without catching
     * exceptions.
     */
    private static boolean login(String password) {
        try {
            Login.login("realm", realm, "jdoe", password.toCharArray());
            return true;
        } catch (LoginException e) {
            return false;
        }
    }

    @Test
    public void aGoodLoginClearsTheCounter() throws Exception {
        // A stored counter of 2 goes to 0 after a good login, and a last-successful-login date is
        // written.
        Ldap.user(ldap, "jdoe", "sn: Doe", "orclLoginAttemptsCtr: 2");
        assertTrue(login("Secret1"));
        assertEquals("0", attribute("orclLoginAttemptsCtr"));
        assertNotNull(attribute("orclLastSuccessfulLoginDate"));
    }

    @Test
    public void failedLoginsCountUpAndLockAtThePolicysMaximum() throws Exception {
        Ldap.user(ldap, "jdoe", "sn: Doe");
        // With a maximum of 3, the first failure writes a counter of 1 and no lock. After the
        // third failure the counter is 3, the account is locked with reason
        // TOO_MANY_LOGIN_ATTEMPTS, and then even the right password is refused.
        assertFalse(login("Wrong1"));
        assertEquals("1", attribute("orclLoginAttemptsCtr"));
        assertNull(attribute("orclUserAccountLocked"));
        login("Wrong1");
        login("Wrong1");
        assertEquals("3", attribute("orclLoginAttemptsCtr"));
        assertEquals("true", attribute("orclUserAccountLocked"));
        assertEquals("TOO_MANY_LOGIN_ATTEMPTS", attribute("orclLockedReason"));
        assertFalse(login("Secret1"));
    }

    @Test
    public void aSoftLockThatHasRunOutIsLifted() throws Exception {
        // The entry was locked 31 minutes ago against a 30-minute lockout, so the lock has run
        // out. A good login unlocks the entry, removes the reason and resets the counter.
        Ldap.user(ldap, "jdoe", "sn: Doe", "orclUserAccountLocked: true", "orclLockedReason: TOO_MANY_LOGIN_ATTEMPTS",
                "orclUserLockedOnDate: " + minutesAgo(31), "orclLoginAttemptsCtr: 3");
        assertTrue(login("Secret1"));
        assertEquals("false", attribute("orclUserAccountLocked"));
        assertNull(attribute("orclLockedReason"));
        assertEquals("0", attribute("orclLoginAttemptsCtr"));
    }

    @Test
    public void lockedAndDisabledUsersAreRefusedAtCommit() throws Exception {
        // A lock set 5 minutes ago still holds and stays true. A fresh entry with
        // orclAccountEnabled set to DISABLED is then refused as well.
        Ldap.user(ldap, "jdoe", "sn: Doe", "orclUserAccountLocked: true", "orclLockedReason: TOO_MANY_LOGIN_ATTEMPTS",
                "orclUserLockedOnDate: " + minutesAgo(5));
        assertFalse(login("Secret1"));
        assertEquals("true", attribute("orclUserAccountLocked"));
        ldap.delete("uid=jdoe,ou=people,dc=oim");
        Ldap.user(ldap, "jdoe", "sn: Doe", "orclAccountEnabled: DISABLED");
        assertFalse(login("Secret1"));
    }

    @Test
    public void theControlFlagAndDescriptionComeFromTheMBean() {
        IPFAuthenticationProviderImpl provider = new IPFAuthenticationProviderImpl();
        // Each pair holds the MBean text and the expected flag. Matching ignores case, and the
        // flag's toString prints the name in lower case after the LoginModuleControlFlag: prefix.
        String[][] flags = {{"optional", "OPTIONAL"}, {"REQUISITE", "REQUISITE"}, {"Sufficient", "SUFFICIENT"}, {"required", "REQUIRED"}};
        for (String[] flag : flags) {
            provider.initialize(mbean(flag[0]), null);
            assertEquals("LoginModuleControlFlag: " + flag[1].toLowerCase(), provider.getLoginModuleConfiguration().getControlFlag().toString());
        }
        // The description joins the MBean's description and version with a newline. Flag text that
        // names no control flag throws IllegalArgumentException at initialize.
        assertEquals("IPF\n1.0", provider.getDescription());
        assertEquals("oracle.iam.platform.auth.providers.common.IPFLoginModule", provider.getLoginModuleConfiguration().getLoginModuleName());
        try {
            provider.initialize(mbean("sometimes"), null);
            fail("not a control flag");
        } catch (IllegalArgumentException expected) {
        }
    }
}
