/*
 * Runs UsernamePasswordLoginModule with a system property that names a stub module, so the stub's
 * password rule decides whether the login succeeds and the stub's principal ends up in the
 * subject. A signed password does not go through the stub and gives the usual single
 * XelleratePrincipal.
 */
package com.selmedor.xl.security.jboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.jboss.security.SimplePrincipal;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selmedor.xl.security.XelleratePrincipal;
import com.selmedor.xl.security.tcLoginException;

import support.Fixture;
import support.Jaas;

/** The setting login-module.thirdPartyLoginModule names a module that does the login instead. */
public class ThirdPartyLoginModuleTest {

    /** Accepts the password "letmein" for any user. */
    public static class LetMeInLoginModule implements LoginModule {
        /**
         * initialize sets this and commit uses it, so the outer module must call initialize first.
         */
        private Subject subject;
        /**
         * Used by login to ask for the name and password.
         */
        private CallbackHandler handler;
        /**
         * login remembers the name here so commit can name the principal after the user the
         * handler reported.
         */
        private String user;

        public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
            this.subject = subject;
            this.handler = handler;
        }

        public boolean login() throws LoginException {
            NameCallback name = new NameCallback("user");
            PasswordCallback password = new PasswordCallback("password", false);
            try {
                // Asks the handler for both values in one call; any handler failure becomes a
                // LoginException with that failure's text.
                handler.handle(new Callback[] {name, password});
            } catch (Exception e) {
                throw new LoginException(e.toString());
            }
            user = name.getName();
            return "letmein".equals(new String(password.getPassword()));
        }

        public boolean commit() {
            // The "custom:" prefix lets assertions tell this principal apart from the principal
            // the built-in path adds.
            subject.getPrincipals().add(new SimplePrincipal("custom:" + user));
            return true;
        }

        /**
         * Nothing is added before commit, so abort and logout have nothing to undo.
         */
        public boolean abort() {
            return true;
        }

        public boolean logout() {
            return true;
        }
    }

    @BeforeClass
    public static void settings() throws Exception {
        // Set before any login so the module under test already sees it; the database user still
        // exists for the signed-password path.
        System.setProperty("login-module.thirdPartyLoginModule", LetMeInLoginModule.class.getName());
        Fixture.database();
        Fixture.user(10, "JDOE", "Secret1", null);
        Fixture.challenge(10);
    }

    @Test
    public void theNamedModuleDoesTheLogin() throws Exception {
        Subject subject = Jaas.login(UsernamePasswordLoginModule.class, null, "jdoe", "letmein".toCharArray());
        assertTrue(subject.getPrincipals().contains(new SimplePrincipal("custom:jdoe")));
        try {
            Jaas.login(UsernamePasswordLoginModule.class, null, "jdoe", "Secret1".toCharArray());
            // The database password no longer works because the stub refuses it, and the refusal
            // surfaces as a tcLoginException with code 0.
            fail("the database password is not asked");
        } catch (tcLoginException expected) {
            assertEquals(0, expected.inExceptionCode);
        }
    }

    @Test
    public void aSignedPasswordSkipsTheNamedModule() throws Exception {
        Subject subject = Jaas.login(UsernamePasswordLoginModule.class, null, "jdoe", Fixture.signedPassword("JDOE", false));
        // A signed password goes through the built-in path and ends with exactly one
        // XelleratePrincipal.
        assertEquals(1, subject.getPrincipals(XelleratePrincipal.class).size());
    }
}
