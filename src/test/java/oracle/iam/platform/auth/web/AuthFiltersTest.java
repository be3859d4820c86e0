package oracle.iam.platform.auth.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oracle.iam.platform.context.ContextManager;
import support.Fixture;

/** The two filters registered in a web application (as the README shows), in Jetty. */
public class AuthFiltersTest {

    /**
     * Set by start() and stopped by stop().
     */
    private static Server server;
    private static String base;

    /** Shows the context that the filters set up. */
    public static class ContextServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Prints all five values on one line, so a test can check the whole context with a
            // single string comparison.
            response.getWriter().print("oim=" + ContextManager.getOIMUser() + " jaas=" + ContextManager.getJAASUser() + " pref="
                    + ContextManager.getUserPreference("LOCALE") + " locale="
                    + ContextManager.getResolvedLocale(true) + " struts=" + request.getSession().getAttribute("org.apache.struts.action.LOCALE"));
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        Fixture.database();
        // Each row is a login followed by its extra Jetty roles, and those roles carry the user's
        // password state; ghost gets a Jetty account but no database row.
        String[][] users = {{"jdoe"}, {"ghost"}, {"mc", "mustchangepasswd"}, {"mcc", "mustchangepasswd", "challengenotset"},
                {"px", "pswdexpired"}, {"pxc", "pswdexpired", "challengenotset"}, {"pw", "pswdexpirewarn"},
                {"pwc", "pswdexpirewarn", "challengenotset"}, {"cn", "challengenotset"}};
        UserStore store = new UserStore();
        for (int i = 0; i < users.length; i++) {
            // The roles array is as long as the row: "user" goes first, and the row's names after
            // the login follow it, so {"mcc", "mustchangepasswd", "challengenotset"} becomes
            // {"user", "mustchangepasswd", "challengenotset"}.
            String[] roles = new String[users[i].length];
            roles[0] = "user";
            System.arraycopy(users[i], 1, roles, 1, users[i].length - 1);
            // Every account has the password "pw", which get() always sends.
            store.addUser(users[i][0], Credential.getCredential("pw"), roles);
            if (!users[i][0].equals("ghost")) {
                // Keys follow the row index: jdoe gets 10 and the locale fr-CA, ghost at index 1
                // is skipped, and mc gets 12; logins are stored uppercase.
                Fixture.update("insert into usr (usr_key, usr_login, usr_locale) values (?, ?, ?)", 10 + i, users[i][0].toUpperCase(),
                        i == 0 ? "fr-CA" : null);
            }
        }
        HashLoginService logins = new HashLoginService("oim");
        logins.setUserStore(store);

        // SESSIONS gives the session cookie and the Struts locale attribute somewhere to live;
        // SECURITY creates the constraint security handler that is cast and configured below.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
        // Registered before the navigation filter, so the context is in place when the redirect
        // checks run.
        context.addFilter(OIMAuthContextFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addFilter(PwdMgmtNavigationFilter.class, "/secure/*", EnumSet.of(DispatcherType.REQUEST));
        // One servlet answers both /secure and /public paths.
        context.addServlet(new ServletHolder(new ContextServlet()), "/*");
        // Only the "user" role is required, and every account has it.
        Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, "user");
        constraint.setAuthenticate(true);
        constraint.setRoles(new String[] {"user"});
        ConstraintMapping mapping = new ConstraintMapping();
        mapping.setPathSpec("/secure/*");
        mapping.setConstraint(constraint);
        ConstraintSecurityHandler security = (ConstraintSecurityHandler) context.getSecurityHandler();
        security.addConstraintMapping(mapping);
        security.setAuthenticator(new BasicAuthenticator());
        security.setLoginService(logins);

        // Port 0 lets the system choose a free port, which can only be read from the connector
        // after start().
        server = new Server(0);
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** A GET as the user (null: anonymous), in the session of the cookie (null: a new one). */
    private static HttpURLConnection get(String path, String user, String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects are not followed, so action() can read the Location header itself.
        connection.setInstanceFollowRedirects(false);
        if (user != null) {
            // Builds Basic credentials from "user:pw", for example "jdoe:pw", encoded as UTF-8 and
            // Base64.
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes("UTF-8")));
        }
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        // Every request asks for de-DE, which is why the resolved locale and the Struts locale
        // show de_DE.
        connection.setRequestProperty("Accept-Language", "de-DE");
        return connection;
    }

    private static String body(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until the stream reports its end, collecting the whole body.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String session(HttpURLConnection connection) {
        // Keeps only the "name=value" part of the first Set-Cookie header; the response must set a
        // cookie.
        return connection.getHeaderField("Set-Cookie").split(";")[0];
    }

    @Test
    public void anAuthenticatedRequestGetsItsUserAndLocaleAndTheSessionKeepsThem() throws Exception {
        HttpURLConnection first = get("/secure/page", "jdoe", null);
        // pref comes from jdoe's database row (fr_CA), while locale and struts come from the
        // browser's de-DE.
        assertEquals("oim=JDOE jaas=jdoe pref=fr_CA locale=de_DE struts=de_DE", body(first));
        assertEquals("no-cache, no-store", first.getHeaderField("Cache-Control"));
        assertEquals("SAMEORIGIN", first.getHeaderField("X-FRAME-OPTIONS"));

        // Renames the login in the database; the second request, in the same session, must still
        // show JDOE, so the user is kept by the session and not read again.
        Fixture.update("update usr set usr_login='JDOE2' where usr_login='JDOE'");
        try {
            assertTrue(body(get("/secure/page", "jdoe", session(first))).startsWith("oim=JDOE jaas=jdoe"));
        } finally {
            // Restores the login so the other tests still find JDOE.
            Fixture.update("update usr set usr_login='JDOE' where usr_login='JDOE2'");
        }
    }

    @Test
    public void anUnauthenticatedRequestGoesOnAsTheAnonymousUser() throws Exception {
        // With no credentials the user is anonymous, and the preference falls back to the
        // browser's de_DE.
        assertEquals("oim=anonymous jaas=anonymous pref=de_DE locale=de_DE struts=de_DE", body(get("/public/page", null, null)));
    }

    @Test
    public void aUserThatCannotBeMappedStopsTheChain() throws Exception {
        // ghost passes Jetty's authentication but has no usr row, so the test expects an empty
        // body that still carries the cache headers.
        HttpURLConnection connection = get("/secure/page", "ghost", null);
        assertEquals("", body(connection));
        assertEquals("no-cache, no-store", connection.getHeaderField("Cache-Control"));
    }

    private static String action(HttpURLConnection connection) throws IOException {
        String location = connection.getHeaderField("Location");
        // Without a redirect the body is drained and null means no password action.
        if (location == null) {
            body(connection);
            return null;
        }
        assertEquals(302, connection.getResponseCode());
        assertTrue(location, location.contains("/admin/faces/pages/pwdmgmt.jspx?action="));
        // Takes the text between "action=" (7 characters) and "&&backUrl="; for
        // "...pwdmgmt.jspx?action=changepwd&&backUrl=/x" it gives "changepwd".
        return location.substring(location.indexOf("action=") + 7, location.indexOf("&&backUrl="));
    }

    @Test
    public void rolesRedirectToThePasswordPageInTheirOrder() throws Exception {
        // A password role together with challengenotset yields one combined action, and the
        // must-change state comes before the expired state.
        assertEquals("changepwdandsetchallenges", action(get("/secure/page", "mcc", null)));
        assertEquals("changepwd", action(get("/secure/page", "mc", null)));
        assertEquals("pwdexpiredandsetchallenges", action(get("/secure/page", "pxc", null)));
        assertEquals("pwdexpired", action(get("/secure/page", "px", null)));
        assertEquals("setchallenges", action(get("/secure/page", "cn", null)));
        assertNull(action(get("/secure/page", "jdoe", null)));
    }

    @Test
    public void theExpiryWarningRedirectsOnceASession() throws Exception {
        // The expiry warning redirects on the first request of a session; the same cookie then
        // passes without a redirect.
        HttpURLConnection first = get("/secure/page", "pw", null);
        assertEquals("changepwd", action(first));
        assertNull(action(get("/secure/page", "pw", session(first))));

        HttpURLConnection withChallenges = get("/secure/page", "pwc", null);
        assertEquals("changepwdandsetchallenges", action(withChallenges));
        // In the same session the warning is gone, but the unset challenge still redirects.
        assertEquals("setchallenges", action(get("/secure/page", "pwc", session(withChallenges))));
    }

    @Test
    public void noRedirectWhenSingleSignOnIsOn() throws Exception {
        System.setProperty("sso.enabled", "true");
        try {
            // init is called on a new filter after the property is set, and again after it is
            // cleared; the test expects the filter that is already running to follow that setting.
            new PwdMgmtNavigationFilter().init(null);
            assertNull(action(get("/secure/page", "mcc", null)));
        } finally {
            System.clearProperty("sso.enabled");
            new PwdMgmtNavigationFilter().init(null);
        }
    }
}
