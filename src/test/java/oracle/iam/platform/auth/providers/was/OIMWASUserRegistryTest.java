/*
 * Exercises OIMWASUserRegistry and OIMWASLoginModule. The registry is set up once from properties
 * naming the H2 driver and URL and is bound under UserRegistry in JNDI, and the login module's
 * result changes with the object bound there. Users appear as uid=LOGIN,o=oimRealm and groups as
 * cn=NAME,o=oimRealm, and each user's groups end with oimusers. Before each test the database is
 * reloaded with user 10 in AUDITORS and user 11, whose login has the form CN=XELL.
 */
package oracle.iam.platform.auth.providers.was;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.naming.InitialContext;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.websphere.security.CertificateMapFailedException;
import com.ibm.websphere.security.NotImplementedException;
import com.ibm.websphere.security.PasswordCheckFailedException;
import com.ibm.websphere.security.Result;
import com.selmedor.xl.security.websphere.XLDBRegistry;

import support.Fixture;
import support.Jaas;

/** The registry as the WebSphere stand-in initialises it, and OIMWASLoginModule over it. */
public class OIMWASUserRegistryTest {

    private static OIMWASUserRegistry registry;

    @BeforeClass
    public static void registry() throws Exception {
        Fixture.database();
        Properties props = new Properties();
        props.setProperty("DBDriver", "org.h2.Driver");
        props.setProperty("DBUrl", Fixture.DB_URL);
        props.setProperty("PKIKeystore_Provider", "IBMJCE");
        props.setProperty("SymmetricKey_Keystore_Provider", "IBMJCE");
        props.setProperty("CellName", "cell1");
        registry = new OIMWASUserRegistry();
        registry.initialize(props);
        // Bound once per class. aRegistryThatCannotNameTheUserRefusesTheLogin replaces it briefly
        // and binds it back in finally, so later tests see it again.
        new InitialContext().rebind("UserRegistry", registry);
    }

    @Before
    public void users() throws Exception {
        Fixture.database();
        Fixture.user(10, "JDOE", "Secret1", null);
        Fixture.challenge(10);
        Fixture.user(11, "CN=XELL", "Secret1", null);
        Fixture.update("insert into ugp (ugp_key, ugp_name) values (2, 'AUDITORS')");
        Fixture.update("insert into usg (ugp_key, usr_key) values (2, 10)");
    }

    @Test
    public void checkPasswordWithADistinguishedNameOrALogin() throws Exception {
        // A distinguished name and a bare login both check, and the result is the lower-case
        // login. A wrong password throws PasswordCheckFailedException.
        assertEquals("jdoe", registry.checkPassword("uid=jdoe,o=oimRealm", "Secret1"));
        assertEquals("jdoe", registry.checkPassword("jdoe", "Secret1"));
        try {
            registry.checkPassword("uid=jdoe,o=oimRealm", "Wrong1");
            fail("wrong password");
        } catch (PasswordCheckFailedException expected) {
        }
    }

    @Test
    public void usersAndTheirNames() throws Exception {
        // A limit of 2 returns the first two of three logins with hasMore true. A pattern matching
        // one user under the same limit has no more, and a limit of 0 returns all three.
        Result users = registry.getUsers("%", 2);
        assertEquals(Arrays.asList("XELSYSADM", "JDOE"), users.getList());
        assertTrue(users.hasMore());
        assertFalse(registry.getUsers("jdoe", 2).hasMore());
        Result all = registry.getUsers("%", 0);
        assertEquals(3, all.getList().size());
        assertFalse(all.hasMore());
        // User ids are built from the stored upper-case login, and lookups by id ignore case.
        // isValidUser accepts a bare login and rejects an unknown id.
        assertEquals("uid=JDOE,o=oimRealm", registry.getUniqueUserId("jdoe"));
        assertEquals("JDOE", registry.getUserSecurityName("uid=JDOE,o=oimRealm"));
        assertEquals("JDOE", registry.getUserDisplayName("uid=jdoe,o=oimRealm"));
        assertTrue(registry.isValidUser("jdoe"));
        assertFalse(registry.isValidUser("uid=nobody,o=oimRealm"));
    }

    @Test
    public void groupsIncludeOimusers() throws Exception {
        // oimusers is listed after the stored groups, so a limit of 2 cuts it off and sets
        // hasMore, while a limit of 3 fits all three.
        assertEquals(Arrays.asList("SYSTEM ADMINISTRATORS", "AUDITORS", "oimusers"), registry.getGroups("", 10).getList());
        Result full = registry.getGroups("", 2);
        assertEquals(Arrays.asList("SYSTEM ADMINISTRATORS", "AUDITORS"), full.getList());
        assertTrue(full.hasMore());
        assertFalse(registry.getGroups("", 3).hasMore());
        // An unknown group name maps to the oimusers id rather than failing, and isValidGroup is
        // false for nogroup.
        assertEquals("cn=AUDITORS,o=oimRealm", registry.getUniqueGroupId("auditors"));
        assertEquals("cn=oimusers,o=oimRealm", registry.getUniqueGroupId("nogroup"));
        assertEquals("AUDITORS", registry.getGroupSecurityName("cn=AUDITORS,o=oimRealm"));
        assertEquals("AUDITORS", registry.getGroupDisplayName("cn=auditors,o=oimRealm"));
        assertTrue(registry.isValidGroup("cn=auditors,o=oimRealm"));
        assertFalse(registry.isValidGroup("nogroup"));
        // A user's groups are its database groups followed by oimusers, both as ids and as names.
        assertEquals(Arrays.asList("cn=AUDITORS,o=oimRealm", "cn=oimusers,o=oimRealm"), registry.getUniqueGroupIds("uid=jdoe,o=oimRealm"));
        assertEquals(Arrays.asList("AUDITORS", "oimusers"), registry.getGroupsForUser("jdoe"));
        assertEquals(Arrays.asList("JDOE"), registry.getUsersForGroup("cn=auditors,o=oimRealm", 5).getList());
    }

    @Test
    public void mapCertificateAndCreateCredential() throws Exception {
        X509Certificate[] chain = {Fixture.certificate()};
        // The fixture certificate maps to CN=xell, and an empty chain throws
        // CertificateMapFailedException. createCredential throws NotImplementedException.
        assertEquals("CN=xell", registry.mapCertificate(chain));
        try {
            registry.mapCertificate(new X509Certificate[0]);
            fail("empty chain");
        } catch (CertificateMapFailedException expected) {
        }
        try {
            registry.createCredential("jdoe");
            fail("left to the server");
        } catch (NotImplementedException expected) {
        }
    }

    @Test
    public void theLoginModuleLogsInThroughTheRegistryOrASignature() throws Exception {
        // The module adds an OIMWASPrincipal named with the stored login, and a password signed
        // for JDOE with the false flag also logs in. Each refused pair must end in LoginException:
        // a wrong password, an unknown login, the true flag, and a signature for user 11's login.
        Subject subject = Jaas.login(OIMWASLoginModule.class, null, "jdoe", "Secret1".toCharArray());
        assertEquals(new OIMWASPrincipal("JDOE"), subject.getPrincipals(OIMWASPrincipal.class).iterator().next());
        Subject signed = Jaas.login(OIMWASLoginModule.class, null, "jdoe", Fixture.signedPassword("JDOE", false));
        assertEquals(1, signed.getPrincipals(OIMWASPrincipal.class).size());
        for (Object[] refused : new Object[][] {{"jdoe", "Wrong1".toCharArray()}, {"nobody", "Secret1".toCharArray()},
                {"jdoe", Fixture.signedPassword("JDOE", true)}, {"jdoe", Fixture.signedPassword("CN=XELL", false)}}) {
            try {
                Jaas.login(OIMWASLoginModule.class, null, (String) refused[0], (char[]) refused[1]);
                fail("login of " + refused[0]);
            } catch (LoginException expected) {
            }
        }
    }

    @Test
    public void aRegistryThatCannotNameTheUserRefusesTheLogin() throws Exception {
        // An XLDBRegistry initialised with empty properties is bound in place of the registry, and
        // the login is then refused because no principal is produced for the user.
        XLDBRegistry byKey = new XLDBRegistry();
        byKey.initialize(new Properties());
        new InitialContext().rebind("UserRegistry", byKey);
        try {
            Jaas.login(OIMWASLoginModule.class, null, "jdoe", "Secret1".toCharArray());
            fail("no principal for jdoe");
        } catch (LoginException expected) {
        } finally {
            new InitialContext().rebind("UserRegistry", registry);
        }
    }
}
