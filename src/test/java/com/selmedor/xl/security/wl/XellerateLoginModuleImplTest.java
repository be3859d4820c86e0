/*
 * Logs in through XellerateLoginModuleImpl with the Jaas helper and compares the resulting
 * Subject's principals with a WebLogic user principal plus group principals. The fixture user is
 * user 10, and each test edits its row in SQL. The @Before step reloads the database before adding
 * user 10 and its challenge answers, so every test starts from the same state and one test's
 * updates do not reach the next.
 */
package com.selmedor.xl.security.wl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.junit.Before;
import org.junit.Test;

import support.Fixture;
import support.Jaas;
import weblogic.security.principal.WLSGroupImpl;
import weblogic.security.principal.WLSUserImpl;

public class XellerateLoginModuleImplTest {

    @Before
    public void users() throws Exception {
        Fixture.database();
        Fixture.user(10, "JDOE", "Secret1", null);
        Fixture.challenge(10);
    }

    /**
     * Runs a full JAAS login and returns the Subject's principal set. A LoginException from any
     * stage of the login reaches the caller unchanged.
     */
    private static Set<Principal> principals(String user, String password) throws LoginException {
        Subject subject = Jaas.login(XellerateLoginModuleImpl.class, null, user, password.toCharArray());
        return subject.getPrincipals();
    }

    /**
     * Builds the expected set by value, so assertEquals relies on equality of WLSUserImpl and
     * WLSGroupImpl. The user name passed in is the lower-case login used to log in, not the
     * upper-case one stored by the fixture.
     */
    private static Set<Principal> expected(String user, String... groups) {
        Set<Principal> principals = new HashSet<Principal>();
        principals.add(new WLSUserImpl(user));
        for (String group : groups) {
            principals.add(new WLSGroupImpl(group));
        }
        return principals;
    }

    /**
     * Passes only when the login throws LoginException. The AssertionError from fail is not a
     * LoginException, so it escapes the empty catch.
     */
    private static void refused(String user, String password) {
        try {
            principals(user, password);
            fail("login of " + user + " with " + password);
        } catch (LoginException expected) {
        }
    }

    @Test
    public void aGoodPasswordGivesTheUser() throws Exception {
        assertEquals(expected("jdoe"), principals("jdoe", "Secret1"));
    }

    @Test
    public void passwordAndChallengeStatesLogInWithTheirGroups() throws Exception {
        // Dates one day in the past make each state current. A passed warn date adds
        // pswdexpirewarn; once the expire date has also passed, only pswdexpired is expected, so
        // expiry replaces the warning.
        Fixture.update("update usr set usr_pwd_warn_date=dateadd('DAY', -1, current_date) where usr_key=10");
        assertEquals(expected("jdoe", "pswdexpirewarn"), principals("jdoe", "Secret1"));
        Fixture.update("update usr set usr_pwd_expire_date=dateadd('DAY', -1, current_date) where usr_key=10");
        assertEquals(expected("jdoe", "pswdexpired"), principals("jdoe", "Secret1"));

        // Clears both dates so that only the change-at-next-logon flag shows. Deleting every
        // challenge row then adds challengenotset beside that flag, and resetting the flag to 0
        // leaves challengenotset alone.
        Fixture.update("update usr set usr_pwd_warn_date=null, usr_pwd_expire_date=null, usr_change_pwd_at_next_logon='1' where usr_key=10");
        assertEquals(expected("jdoe", "mustchangepasswd"), principals("jdoe", "Secret1"));
        Fixture.update("delete from pcq");
        assertEquals(expected("jdoe", "challengenotset", "mustchangepasswd"), principals("jdoe", "Secret1"));
        Fixture.update("update usr set usr_change_pwd_at_next_logon='0' where usr_key=10");
        assertEquals(expected("jdoe", "challengenotset"), principals("jdoe", "Secret1"));
    }

    @Test
    public void otherFailuresAndEmptyOrSignedPasswordsAreRefused() throws Exception {
        // Each case must end in LoginException: a wrong password, an empty one, a password signed
        // for the right login with the false flag, and the right password for a disabled user.
        refused("jdoe", "Wrong1");
        refused("jdoe", "");
        refused("jdoe", new String(Fixture.signedPassword("JDOE", false)));
        Fixture.update("update usr set usr_disabled='1' where usr_key=10");
        refused("jdoe", "Secret1");
    }
}
