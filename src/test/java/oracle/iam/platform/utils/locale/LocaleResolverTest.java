/*
 * Checks which locale LocaleResolver picks from a request's preferences cookie and its browser
 * locale. Each request is a proxy that answers only getCookies and getLocale, and each result
 * comes from the shared LocaleResolver instance. The tests cover the cookie's preferredLanguage
 * outside apps mode, its locale entry when oracle.fusion.appsMode is TRUE, and falling back to the
 * browser and then to the JVM default. They also check that Norwegian becomes "no". The apps-mode
 * property is cleared after every test.
 */
package oracle.iam.platform.utils.locale;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

public class LocaleResolverTest {

    /** A request with the given preferences cookie (none if null) and browser locale. */
    private static HttpServletRequest request(final String preferences, final Locale browser) {
        // Any method other than the two handled throws UnsupportedOperationException with the
        // method's name, so a test fails if the resolver reads anything else from the request.
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        if (method.getName().equals("getCookies")) {
                            // The cookie value is "v1~" followed by the Base64 of "key=value"
                            // pairs joined by "~"; an unrelated cookie comes first, so the
                            // resolver must find the right one by name.
                            return preferences == null ? null : new Cookie[] {new Cookie("other", "x"), new Cookie("ora_fusion_prefs",
                                    "v1~" + Base64.getEncoder().encodeToString(preferences.getBytes("UTF-8")))};
                        }
                        if (method.getName().equals("getLocale")) {
                            return browser;
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static Locale resolve(String preferences, Locale browser) {
        return LocaleResolver.getInstance().resolveLocale(request(preferences, browser));
    }

    @After
    public void appsModeOff() {
        // Clears the property so apps mode cannot carry over into the next test.
        System.clearProperty("oracle.fusion.appsMode");
    }

    @Test
    public void theCookiesPreferredLanguageOutsideAppsMode() {
        // preferredLanguage wins over the cookie's locale entry and over the browser, whichever
        // order they come in, and "fr-CA" becomes fr_CA.
        assertEquals(new Locale("fr", "CA"), resolve("locale=de~preferredLanguage=fr-CA", Locale.ITALY));
        assertEquals(new Locale("fr"), resolve("preferredLanguage=fr", Locale.ITALY));
    }

    @Test
    public void theCookiesLocaleInAppsMode() {
        System.setProperty("oracle.fusion.appsMode", "TRUE");
        assertEquals(new Locale("de"), resolve("preferredLanguage=fr-CA~locale=de", Locale.ITALY));
        // A value other than TRUE uses neither cookie entry, and the test expects the browser
        // locale.
        System.setProperty("oracle.fusion.appsMode", "maybe");
        assertEquals(Locale.ITALY, resolve("preferredLanguage=fr-CA~locale=de", Locale.ITALY));
    }

    @Test
    public void theBrowserOrDefaultLocaleWithoutAUsableCookie() {
        assertEquals(Locale.ITALY, resolve(null, Locale.ITALY));
        // A key without "=value" cannot be used, so the browser locale applies.
        assertEquals(Locale.ITALY, resolve("preferredLanguage", Locale.ITALY));
        // With no cookie and no browser locale, the JVM default applies.
        assertEquals(Locale.getDefault(), resolve(null, null));
    }

    @Test
    public void norwegianBecomesNo() {
        // nb with country NO, from the browser, and nn-NO, from the cookie, both become "no"; a
        // plain nb without a country stays nb.
        assertEquals(new Locale("no"), resolve(null, new Locale("nb", "NO")));
        assertEquals(new Locale("no"), resolve("preferredLanguage=nn-NO", Locale.ITALY));
        assertEquals(new Locale("nb"), resolve(null, new Locale("nb")));
    }
}
