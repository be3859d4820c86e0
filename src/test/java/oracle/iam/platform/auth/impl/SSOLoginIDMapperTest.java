/*
 * Calls MappingUtil.getOIMUser with a JAAS login name, against a fixture database holding user 10,
 * and checks three ways a name is mapped. Context state set in a test is cleared after each test,
 * so a stored JAAS and OIM user pair cannot carry into later tests.
 */
package oracle.iam.platform.auth.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import oracle.iam.platform.auth.exception.MappingException;
import oracle.iam.platform.context.ContextManager;
import support.Fixture;

/** SSOLoginIDMapper as the program reaches it, through MappingUtil. */
public class SSOLoginIDMapperTest {

    @BeforeClass
    public static void users() throws Exception {
        Fixture.database();
        Fixture.user(10, "JDOE", "Secret1", null);
    }

    @After
    public void clear() {
        ContextManager.clearContext();
    }

    private static String map(String jaasUser) throws Exception {
        return MappingUtil.getInstance().getOIMUser(jaasUser);
    }

    @Test
    public void internalAndAnonymousUsersMapToThemselves() throws Exception {
        // OIMInternal maps to its lower-case form, while Anonymous keeps its case.
        assertEquals("oiminternal", map("OIMInternal"));
        assertEquals("Anonymous", map("Anonymous"));
    }

    @Test
    public void theContextsUserIsReused() throws Exception {
        // With JAAS user sso-jdoe in the context, the name SSO-JDOE maps to the context's OIM
        // user, so matching against the context ignores case.
        ContextManager.setJAASUser("sso-jdoe");
        ContextManager.setOIMUser("JDOE");
        assertEquals("JDOE", map("SSO-JDOE"));
    }

    @Test
    public void otherLoginsAreLookedUp() throws Exception {
        // Other names are looked up in the store: jdoe returns the stored JDOE, and an unknown
        // login throws MappingException.
        assertEquals("JDOE", map("jdoe"));
        try {
            map("nobody");
            fail("no such user");
        } catch (MappingException expected) {
        }
    }
}
