/*
 * Checks that the login module lets a user in exactly when the typed password equals its password
 * option. On success it adds the user as a principal and User to the Roles group.
 */
package com.selmedor.xl.security;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;

import org.jboss.security.SimplePrincipal;
import org.junit.Test;

import support.Jaas;

public class XellerateJBossLoginModuleTest {

    @Test
    public void thePasswordOfTheEntryLogsInWithTheUserRole() throws Exception {
        Map<String, String> options = Collections.singletonMap("password", "Secret1");
        Subject subject = Jaas.login(XellerateJBossLoginModule.class, options, "jdoe", "Secret1".toCharArray());
        assertTrue(subject.getPrincipals().contains(new SimplePrincipal("jdoe")));
        assertTrue(Jaas.inGroup(subject, "Roles", "User"));
        // Two refusals: a password other than the option, and no options at all, where even the
        // literal "password" fails.
        for (Object[] refused : new Object[][] {{options, "other"}, {null, "password"}}) {
            try {
                Jaas.login(XellerateJBossLoginModule.class, (Map<String, ?>) refused[0], "jdoe", ((String) refused[1]).toCharArray());
                fail("password " + refused[1]);
            } catch (FailedLoginException expected) {
            }
        }
    }
}
