package com.selmedor.xl.security;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;

import org.jboss.security.SimplePrincipal;
import org.junit.Test;

import support.Jaas;

public class XellerateJBossLoginModuleTest {

    @Test
    public void theModulesPasswordLogsInWithTheUserRole() throws Exception {
        Subject subject = Jaas.login(XellerateJBossLoginModule.class, null, "jdoe", "password".toCharArray());
        assertTrue(subject.getPrincipals().contains(new SimplePrincipal("jdoe")));
        assertTrue(Jaas.inGroup(subject, "Roles", "User"));
        try {
            Jaas.login(XellerateJBossLoginModule.class, null, "jdoe", "other".toCharArray());
            fail("another password");
        } catch (FailedLoginException expected) {
        }
    }
}
