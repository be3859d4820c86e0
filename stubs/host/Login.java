/*
 * Part of the host stand-ins (JBoss, WebLogic, WebSphere): what an application server does to log
 * a user in through JAAS, and to show the result.
 */
package host;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Collections;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public final class Login {

    private Login() {
    }

    /** Answers the login modules' name and password callbacks. */
    public static CallbackHandler callbacks(final String user, final char[] password) {
        return new CallbackHandler() {
            public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
                for (Callback callback : callbacks) {
                    if (callback instanceof NameCallback) {
                        ((NameCallback) callback).setName(user);
                    } else if (callback instanceof PasswordCallback) {
                        ((PasswordCallback) callback).setPassword(password == null ? null : password.clone());
                    } else {
                        throw new UnsupportedCallbackException(callback);
                    }
                }
            }
        };
    }

    /** Logs the user in with the modules of a JAAS entry; the configuration may be null (the JVM's). */
    public static Subject login(String entry, Configuration configuration, String user, char[] password) throws LoginException {
        LoginContext context = new LoginContext(entry, new Subject(), callbacks(user, password), configuration);
        context.login();
        return context.getSubject();
    }

    /** Logs in and prints the subject's principals (with the members of groups), or the failure. */
    public static int loginAndPrint(String entry, Configuration configuration, String user, String password) {
        try {
            Subject subject = login(entry, configuration, user, password.toCharArray());
            System.out.println("Logged in " + user + ":");
            for (Principal principal : subject.getPrincipals()) {
                System.out.println("  " + describe(principal));
            }
            return 0;
        } catch (LoginException e) {
            System.out.println("Login of " + user + " failed: " + e);
            return 1;
        }
    }

    private static String describe(Principal principal) {
        String text = principal.getClass().getSimpleName() + " " + principal.getName();
        if (principal instanceof Group) {
            text += " " + Collections.list(((Group) principal).members());
        }
        return text;
    }
}
