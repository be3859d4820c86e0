package com.selmedor.xl.security.jboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Map;

import javax.security.auth.Subject;

import org.jboss.security.SimplePrincipal;
import org.junit.Before;
import org.junit.Test;

import com.selmedor.xl.security.XelleratePrincipal;
import com.selmedor.xl.security.tcLoginException;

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
        Map<String, String> options = Collections.singletonMap("unauthenticatedIdentity", "guest");
        Subject subject = Jaas.login(UsernamePasswordLoginModule.class, options, null, null);
        assertTrue(subject.getPrincipals().contains(new SimplePrincipal("guest")));
        assertTrue(Jaas.inGroup(subject, "Roles", "User"));
    }
}
