/*
 * Drives AuthenticationContextUtilForEJB.setAuthenticationContextInEJB with a principal and a
 * client context string of &-separated key=value pairs. It then reads what ContextManager holds:
 * the OIM user, the resolved locale, user preferences and a nesting counter. Two users are added
 * once per class, one with a locale and time zone in its row and one without. After each test the
 * context and the multitenancy.enabled property are cleared, since both are shared state that
 * would carry into the next test.
 */
package oracle.iam.platform.auth.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Locale;
import java.util.TimeZone;

import org.jboss.security.SimplePrincipal;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import oracle.iam.platform.auth.exception.AuthenticationException;
import oracle.iam.platform.context.ContextManager;
import support.Fixture;

public class AuthenticationContextUtilForEJBTest {

    @BeforeClass
    public static void users() throws Exception {
        Fixture.database();
        Fixture.update("insert into usr (usr_key, usr_login, usr_locale, usr_timezone) values (10, 'JDOE', 'fr-CA', 'Europe/Paris')");
        Fixture.update("insert into usr (usr_key, usr_login) values (11, 'JANE')");
    }

    @After
    public void clear() {
        ContextManager.clearContext();
        System.clearProperty("multitenancy.enabled");
    }

    @Test
    public void aClientContextIsRequired() {
        try {
            // A null client context is refused with a fixed message and must leave the counter at
            // 0.
            AuthenticationContextUtilForEJB.setAuthenticationContextInEJB(new SimplePrincipal("jdoe"), null);
            fail("no client context");
        } catch (AuthenticationException e) {
            assertEquals("A client context is required to set the authentication context.", e.getMessage());
        }
        assertEquals(0, ContextManager.getCounter());
    }

    @Test
    public void nestedSetsKeepTheContextUntilTheOuterClear() throws Exception {
        // The locale given in the client context becomes the resolved locale. The LOCALE and
        // TIMEZONE preferences come from the user's row, fr-CA and Europe/Paris.
        AuthenticationContextUtilForEJB.setAuthenticationContextInEJB(new SimplePrincipal("jdoe"), "type=ADMIN&locale=it");
        assertEquals("JDOE", ContextManager.getOIMUser());
        assertEquals(Locale.ITALIAN, ContextManager.getResolvedLocale(true));
        assertEquals(Locale.forLanguageTag("fr-CA"), ContextManager.getUserPreference("LOCALE"));
        assertEquals(TimeZone.getTimeZone("Europe/Paris"), ContextManager.getUserPreference("TIMEZONE"));

        // A second set while one is active raises the counter to 2 and keeps the Italian locale,
        // although this context names none. Each clear undoes one set, and the user goes only when
        // the counter returns to 0.
        AuthenticationContextUtilForEJB.setAuthenticationContextInEJB(new SimplePrincipal("jdoe"), "type=SELF");
        assertEquals(2, ContextManager.getCounter());
        assertEquals(Locale.ITALIAN, ContextManager.getResolvedLocale(true));
        AuthenticationContextUtilForEJB.clearAuthenticationContextInEJB();
        assertEquals("JDOE", ContextManager.getOIMUser());
        AuthenticationContextUtilForEJB.clearAuthenticationContextInEJB();
        assertNull(ContextManager.getOIMUser());
        assertEquals(0, ContextManager.getCounter());
    }

    @Test
    public void missingPreferencesTakeTheDefaultsAndUnknownUsersFail() throws Exception {
        // A user row without locale or time zone gets the JVM defaults. TENANTID stays null while
        // multitenancy is not enabled.
        AuthenticationContextUtilForEJB.setAuthenticationContextInEJB(new SimplePrincipal("jane"), "type=ADMIN");
        assertEquals(Locale.getDefault(), ContextManager.getUserPreference("LOCALE"));
        assertEquals(TimeZone.getDefault(), ContextManager.getUserPreference("TIMEZONE"));
        assertNull(ContextManager.getUserPreference("TENANTID"));
        AuthenticationContextUtilForEJB.clearAuthenticationContextInEJB();
        try {
            // An unknown login fails with AuthenticationException instead of setting a context.
            AuthenticationContextUtilForEJB.setAuthenticationContextInEJB(new SimplePrincipal("nobody"), "type=ADMIN");
            fail("an unknown user");
        } catch (AuthenticationException expected) {
        }
    }

    @Test
    public void aMultiTenantContextCarriesTheTenant() throws Exception {
        // With multitenancy.enabled set to true, tenantId and tenantName from the client context
        // are stored as the TENANTID and TENANTNAME preferences.
        System.setProperty("multitenancy.enabled", "true");
        AuthenticationContextUtilForEJB.setAuthenticationContextInEJB(new SimplePrincipal("jane"), "type=ADMIN&tenantId=t1&tenantName=Acme");
        assertEquals("t1", ContextManager.getUserPreference("TENANTID"));
        assertEquals("Acme", ContextManager.getUserPreference("TENANTNAME"));
    }
}
