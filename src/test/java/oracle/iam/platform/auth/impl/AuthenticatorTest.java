/*
 * Exercises Authenticator against the H2 fixture store. authenticate returns a set of group names
 * together with password-state markers, failed attempts are counted in the usr row, and the lookup
 * methods search users and groups. The instance is built once per class from a ProviderConfig on
 * the fixture URL. Each test then reloads the database, sets XL.MaxLoginAttempts to 3 and adds two
 * users, user 11 with a salt value, both with challenges, and user 10 in AUDITORS.
 */
package oracle.iam.platform.auth.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.login.LoginException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import support.Fixture;

public class AuthenticatorTest {

    /**
     * Shared by every test. It is built once, while the rows it reads are reset before each test.
     */
    private static Authenticator authenticator;

    @BeforeClass
    public static void store() throws Exception {
        Fixture.database();
        authenticator = Authenticator.getInstance(new ProviderConfig(Fixture.DB_URL, "org.h2.Driver", "sa", new char[0], null, null));
    }

    @Before
    public void users() throws Exception {
        Fixture.database();
        // With the maximum at 3, the third wrong password in a row sets usr_locked, as
        // wrongPasswordsCountUpAndLockAtTheMaximum traces.
        Fixture.update("update pty set pty_value='3' where pty_keyword='XL.MaxLoginAttempts'");
        Fixture.user(10, "JDOE", "Secret1", null);
        Fixture.user(11, "SALTY", "Secret1", "pepper");
        Fixture.challenge(10);
        Fixture.challenge(11);
        Fixture.update("insert into ugp (ugp_key, ugp_name) values (2, 'AUDITORS')");
        Fixture.update("insert into usg (ugp_key, usr_key) values (2, 10)");
    }

    private static Set<String> set(String... names) {
        return new HashSet<String>(Arrays.asList(names));
    }

    /**
     * Requires a LoginException whose message contains the given fragment, so each refusal reason
     * is told apart by its text. A successful login fails the test.
     */
    private static void refused(String user, char[] password, String why) {
        try {
            authenticator.authenticate(user, password);
            fail(user + " logged in");
        } catch (LoginException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(why));
        }
    }

    @Test
    public void goodPasswordsGiveTheUsersGroupsAndPasswordState() throws Exception {
        // User 11 belongs to no group, so the empty set shows that its salted password still
        // checks and that group names come only from usg rows.
        assertEquals(set("AUDITORS"), authenticator.authenticate("jdoe", "Secret1".toCharArray()));
        assertEquals(set(), authenticator.authenticate("salty", "Secret1".toCharArray()));

        // Markers join the group names in one set. A passed expire date gives only pswdexpired,
        // without the warning.
        Fixture.update("update usr set usr_pwd_warn_date=dateadd('DAY', -1, current_date) where usr_key=10");
        assertEquals(set("AUDITORS", "pswdexpirewarn"), authenticator.authenticate("jdoe", "Secret1".toCharArray()));
        Fixture.update("update usr set usr_pwd_expire_date=dateadd('DAY', -1, current_date) where usr_key=10");
        assertEquals(set("AUDITORS", "pswdexpired"), authenticator.authenticate("jdoe", "Secret1".toCharArray()));
        Fixture.update("update usr set usr_change_pwd_at_next_logon='1' where usr_key=10");
        Fixture.update("delete from pcq where usr_key=10");
        // assertUser takes no password, yet it still adds the change-at-next-logon and
        // missing-challenge markers to the groups.
        assertEquals(set("AUDITORS", "mustchangepasswd", "challengenotset"), authenticator.assertUser("jdoe"));
    }

    @Test
    public void wrongPasswordsCountUpAndLockAtTheMaximum() throws Exception {
        // Trace with a maximum of 3. The wrong attempt on user 10 sets its counter to 1, while the
        // one on user 11 leaves user 10's counter unchanged. Two more wrong attempts bring user 10
        // to 3 and set usr_locked to 1.
        refused("jdoe", "Wrong1".toCharArray(), "invalid password");
        refused("salty", "Secret2".toCharArray(), "invalid password");
        assertEquals(1, Fixture.value("select usr_login_attempts_ctr from usr where usr_key=10"));
        refused("jdoe", "Wrong1".toCharArray(), "invalid password");
        refused("jdoe", "Wrong1".toCharArray(), "invalid password");
        assertEquals("1", Fixture.value("select usr_locked from usr where usr_key=10"));
        // Once locked, even the right password is refused with a soft-lock message. With
        // usr_pwd_reset_attempts_ctr at 6 the text becomes is locked, and an empty char array is
        // refused as not proper.
        refused("jdoe", "Secret1".toCharArray(), "soft locked");
        Fixture.update("update usr set usr_pwd_reset_attempts_ctr=6 where usr_key=10");
        refused("jdoe", "Secret1".toCharArray(), "is locked");
        refused("jdoe", new char[0], "not proper");
    }

    @Test
    public void aGoodPasswordClearsTheCounter() throws Exception {
        // A good password after two failures resets usr_login_attempts_ctr to 0.
        Fixture.update("update usr set usr_login_attempts_ctr=2 where usr_key=10");
        authenticator.authenticate("jdoe", "Secret1".toCharArray());
        assertEquals(0, Fixture.value("select usr_login_attempts_ctr from usr where usr_key=10"));
    }

    @Test
    public void disabledUnknownAndSignedLogins() throws Exception {
        // Refusal texts: disabled for user 11 and not found for an unknown login. A password
        // signed for JDOE with the false flag logs user 10 in like the real password. The true
        // flag, or a signature made for another login, gives invalid signature.
        Fixture.update("update usr set usr_disabled='1' where usr_key=11");
        refused("salty", "Secret1".toCharArray(), "disabled");
        refused("nobody", "Secret1".toCharArray(), "not found");
        assertEquals(set("AUDITORS"), authenticator.authenticate("jdoe", Fixture.signedPassword("JDOE", false)));
        refused("jdoe", Fixture.signedPassword("JDOE", true), "invalid signature");
        refused("jdoe", Fixture.signedPassword("SALTY", false), "invalid signature");
    }

    @Test
    public void usersAndGroupsOfTheStore() throws Exception {
        // The pattern % lists all three logins in the order XELSYSADM, JDOE, SALTY, the same as
        // their keys. do matches JDOE as a substring in any case, and * with a limit of 1 returns
        // one name. A null group pattern lists both groups. Group lookups take any case of a name
        // and return the stored upper-case one, or null when nothing matches.
        assertEquals(Arrays.asList("XELSYSADM", "JDOE", "SALTY"), authenticator.getUsers("%", 5));
        assertEquals(Collections.singletonList("JDOE"), authenticator.getUsers("do", 5));
        assertEquals(1, authenticator.getUsers("*", 1).size());
        assertEquals(Arrays.asList("SYSTEM ADMINISTRATORS", "AUDITORS"), authenticator.getGroups(null, 5));
        assertEquals(Collections.singletonList("AUDITORS"), authenticator.getGroups("audit", 5));
        assertEquals(Collections.singletonList("JDOE"), authenticator.getUsersNames("auditors", 5));
        assertEquals(Collections.singletonList("AUDITORS"), authenticator.getUniqueGroupIds("jdoe"));
        assertEquals("AUDITORS", authenticator.getGroupDisplayName("Auditors"));
        assertEquals("AUDITORS", authenticator.getUniqueGroupId("auditors"));
        assertEquals("AUDITORS", authenticator.getGroupSecurityName("auditors"));
        assertNull(authenticator.getGroupDisplayName("nobody"));
        // DBStore.getInstance(null) reaches the same database, since key 11 resolves to the SALTY
        // login.
        assertEquals("SALTY", DBStore.getInstance(null).getUserByKey(11).getLoginName());
    }
}
