/*
 * Tests the WebSphere registry built on the usr table: password checks, user search with a limit,
 * mapping between names and ids, certificate mapping and a fixed single group. With a
 * customAuthentication property, another registry class answers instead. Before each test it adds
 * three users, one named like a certificate subject, and initialises with empty properties.
 */
package com.selmedor.xl.security.websphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.Before;
import org.junit.Test;

import com.ibm.websphere.security.CertificateMapFailedException;
import com.ibm.websphere.security.EntryNotFoundException;
import com.ibm.websphere.security.NotImplementedException;
import com.ibm.websphere.security.PasswordCheckFailedException;
import com.ibm.websphere.security.Result;

import support.Fixture;

public class XLDBRegistryTest {

    private final XLDBRegistry registry = new XLDBRegistry();

    @Before
    public void users() throws Exception {
        Fixture.database();
        Fixture.user(10, "JDOE", "Secret1", null);
        Fixture.user(11, "JANE", "Secret1", null);
        Fixture.user(12, "CN=XELL", "Secret1", null);
        Fixture.challenge(10);
        // Empty properties name no custom registry, so the built-in database path answers.
        registry.initialize(new Properties());
    }

    @Test
    public void checkPasswordReturnsTheNameOrTheLoginErrorCode() throws Exception {
        // On success it returns the name as passed. On failure the exception message is the login
        // error code as text.
        assertEquals("jdoe", registry.checkPassword("jdoe", "Secret1"));
        try {
            registry.checkPassword("jdoe", "Wrong1");
            fail("wrong password");
        } catch (PasswordCheckFailedException e) {
            assertEquals("1029", e.getMessage());
        }
    }

    @Test
    public void getUsersHonoursTheLimit() throws Exception {
        // Pattern "J" gives JDOE and JANE in that order and not CN=XELL.
        Result two = registry.getUsers("J", 2);
        assertEquals(Arrays.asList("JDOE", "JANE"), two.getList());
        assertFalse(two.hasMore());
        // A limit of 1 returns one entry and sets hasMore. A limit of 0 means no limit, so it
        // returns both with hasMore false.
        Result one = registry.getUsers("J", 1);
        assertEquals(1, one.getList().size());
        assertTrue(one.hasMore());
        Result all = registry.getUsers("J", 0);
        assertEquals(Arrays.asList("JDOE", "JANE"), all.getList());
        assertFalse(all.hasMore());
    }

    @Test
    public void userNamesAndIdsOfKnownAndUnknownUsers() throws Exception {
        // The unique id is the usr_key as text, and mapping it back gives the stored JDOE.
        assertEquals("10", registry.getUniqueUserId("jdoe"));
        assertEquals("JDOE", registry.getUserSecurityName("10"));
        assertEquals("JDOE", registry.getUserDisplayName("jdoe"));
        assertTrue(registry.isValidUser("jdoe"));
        // isValidUser gives false where the name lookups throw EntryNotFoundException.
        assertFalse(registry.isValidUser("nobody"));
        try {
            registry.getUserDisplayName("nobody");
            fail("unknown user");
        } catch (EntryNotFoundException expected) {
        }
        try {
            registry.getUserSecurityName("99");
            fail("unknown id");
        } catch (EntryNotFoundException expected) {
        }
    }

    @Test
    public void usersAreFoundAfterAnInitializeWithoutTheDatabase() throws Exception {
        // Removes the data source from JNDI around a second initialize; the finally block puts it
        // back so later lookups still find it.
        InitialContext ic = new InitialContext();
        Object dataSource = ic.lookup("jdbc/operationsDB");
        ic.unbind("jdbc/operationsDB");
        try {
            new XLDBRegistry().initialize(new Properties());
        } finally {
            ic.rebind("jdbc/operationsDB", dataSource);
        }
        // The other instance's initialize without the database must not stop this registry from
        // finding users afterwards.
        assertEquals("JDOE", registry.getUserDisplayName("jdoe"));
    }

    @Test
    public void mapCertificateGivesTheLoginOfTheSubject() throws Exception {
        X509Certificate[] chain = {Fixture.certificate()};
        // Maps to CN=xell while user 12, stored as CN=XELL, exists.
        assertEquals("CN=xell", registry.mapCertificate(chain));
        Fixture.update("delete from usr where usr_key=12");
        // After that row is deleted the same chain fails, and so does an empty chain.
        for (X509Certificate[] unmapped : new X509Certificate[][] {chain, {}}) {
            try {
                registry.mapCertificate(unmapped);
                fail("no user for " + Arrays.toString(unmapped));
            } catch (CertificateMapFailedException expected) {
            }
        }
    }

    @Test
    public void theGroupIsTheFixedGroupUser() throws Exception {
        // Groups are fixed: any pattern or name gives the single group User with id 1, every user
        // belongs to it, and the realm is XLRealm.
        assertEquals(Collections.singletonList("User"), registry.getGroups("%", 10).getList());
        assertEquals("User", registry.getGroupDisplayName("any"));
        assertEquals("1", registry.getUniqueGroupId("any"));
        assertEquals(Collections.singletonList("1"), registry.getUniqueGroupIds("10"));
        assertEquals("User", registry.getGroupSecurityName("1"));
        assertEquals(Collections.singletonList("User"), registry.getGroupsForUser("jdoe"));
        assertTrue(registry.isValidGroup("any"));
        assertEquals("XLRealm", registry.getRealm());
        try {
            // Without a custom registry, listing a group's members throws NotImplementedException.
            registry.getUsersForGroup("User", 10);
            fail("not implemented without a custom registry");
        } catch (NotImplementedException expected) {
        }
    }

    @Test
    public void aCustomRegistryAnswersInstead() throws Exception {
        Properties props = new Properties();
        // customAuthentication names the registry class to delegate to. The DBDriver and DBUrl
        // values point it at the test database, and its realm, its LDAP-style unique ids and its
        // oimusers group replace the built-in answers.
        props.setProperty("customAuthentication", "oracle.iam.platform.auth.providers.was.OIMWASUserRegistry");
        props.setProperty("DBDriver", "org.h2.Driver");
        props.setProperty("DBUrl", Fixture.DB_URL);
        props.setProperty("CellName", "cell1");
        XLDBRegistry custom = new XLDBRegistry();
        custom.initialize(props);
        assertEquals("oimRealm", custom.getRealm());
        assertEquals("uid=JDOE,o=oimRealm", custom.getUniqueUserId("jdoe"));
        assertTrue(custom.getGroups("%", 10).getList().contains("oimusers"));
    }
}
