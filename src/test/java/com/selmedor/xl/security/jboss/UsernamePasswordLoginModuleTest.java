/*
 * Runs UsernamePasswordLoginModule through a JAAS login against one database user. A good password
 * gives one XelleratePrincipal plus User in Roles, and a wrong one fails with tcLoginException
 * code 1029. With no credentials the login falls back to the unauthenticatedIdentity option, and
 * with password stacking a second module reuses the name and password the first one read.
 */
package com.selmedor.xl.security.jboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;

import org.jboss.security.SimplePrincipal;
import org.junit.Before;
import org.junit.Test;

import com.selmedor.xl.security.XelleratePrincipal;
import com.selmedor.xl.security.XellerateJBossLoginModule;
import com.selmedor.xl.security.tcLoginException;

import host.Login;
import support.Fixture;
import support.Jaas;

public class UsernamePasswordLoginModuleTest {

    @Before
    public void users() throws Exception {
        Fixture.database();
        Fixture.user(10, "JDOE", "Secret1", null);
        Fixture.challenge(10);
    }

    @Test
    public void aGoodPasswordGivesTheUserAndTheUserRole() throws Exception {
        Subject subject = Jaas.login(UsernamePasswordLoginModule.class, null, "jdoe", "Secret1".toCharArray());
        assertEquals(1, subject.getPrincipals(XelleratePrincipal.class).size());
        // The principal keeps the login as typed, jdoe, not the stored JDOE.
        assertEquals("jdoe", subject.getPrincipals(XelleratePrincipal.class).iterator().next().getName());
        assertTrue(Jaas.inGroup(subject, "Roles", "User"));
    }

    @Test
    public void aWrongPasswordFailsWithItsCode() throws Exception {
        try {
            Jaas.login(UsernamePasswordLoginModule.class, null, "jdoe", "Wrong1".toCharArray());
            fail("wrong password");
        } catch (tcLoginException e) {
            assertEquals(1029, e.inExceptionCode);
        }
    }

    @Test
    public void noNameAndPasswordGoOnAsTheUnauthenticatedIdentity() throws Exception {
        // With this option, a null name and password log in as guest instead of failing, and guest
        // still gets the User role.
        Map<String, String> options = Collections.singletonMap("unauthenticatedIdentity", "guest");
        Subject subject = Jaas.login(UsernamePasswordLoginModule.class, options, null, null);
        assertTrue(subject.getPrincipals().contains(new SimplePrincipal("guest")));
        assertTrue(Jaas.inGroup(subject, "Roles", "User"));
    }

    @Test
    public void withPasswordStackingTheNextModuleGetsTheNameAndPassword() throws Exception {
        Map<String, String> stacking = new HashMap<String, String>();
        // useFirstPass on both entries: the first module leaves the name and password in shared
        // state, and the second takes them from there.
        stacking.put("password-stacking", "useFirstPass");
        Map<String, String> next = new HashMap<String, String>(stacking);
        // If the second module compared "Secret1" with this option it would fail. The login still
        // succeeds, so under stacking it accepts the first module's result.
        next.put("password", "not the password given");
        final AppConfigurationEntry[] entries = {
                new AppConfigurationEntry(UsernamePasswordLoginModule.class.getName(), LoginModuleControlFlag.REQUIRED, stacking),
                new AppConfigurationEntry(XellerateJBossLoginModule.class.getName(), LoginModuleControlFlag.REQUIRED, next)};
        // This Configuration returns both required entries for any name, so the login runs them in
        // order.
        Subject subject = Login.login("stack", new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return entries;
            }
        }, "jdoe", "Secret1".toCharArray());
        // This SimplePrincipal comes from the second module, as in that module's own test.
        assertTrue(subject.getPrincipals().contains(new SimplePrincipal("jdoe")));
    }
}
