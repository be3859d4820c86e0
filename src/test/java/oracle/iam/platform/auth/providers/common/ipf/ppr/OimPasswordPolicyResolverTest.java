/*
 * Checks which password policy OimPasswordPolicyResolver picks for a user found through an
 * IdentityStoreResolver over an in-memory LDAP server, with policies and organisations held in the
 * database. Class setup adds policy 2 with a minimum length above its maximum, and organisation 2
 * using that policy under organisation 1. It also adds organisation 3 under 2 with no policy, then
 * directory users jdoe in organisation 3 and bob with no organisation key. The server is shut down
 * after all tests.
 */
package oracle.iam.platform.auth.providers.common.ipf.ppr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import oracle.iam.platform.auth.providers.common.ipf.IdentityStoreResolver;
import oracle.iam.platform.auth.providers.common.ipf.ppr.repos.UserOrgRepositoryImpl;
import oracle.iam.platform.auth.providers.common.ipf.ppr.vo.OimPasswordPolicy;
import oracle.idm.common.ipf.api.exception.ConfigException;
import oracle.idm.common.ipf.api.exception.InconsistentPasswordRulesException;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserStatus;
import support.Fixture;
import support.Ldap;

/** Password policies read through the TopLink session from the database. */
public class OimPasswordPolicyResolverTest {

    private static InMemoryDirectoryServer ldap;
    private static IdentityStoreResolver store;
    /**
     * A new resolver for each test instance, while the store and the server are shared across the
     * class.
     */
    private final OimPasswordPolicyResolver resolver = new OimPasswordPolicyResolver();

    @BeforeClass
    public static void organisations() throws Exception {
        Fixture.database();
        // A minimum of 10 over a maximum of 8 is the inconsistency that validatePolicy must
        // report.
        Fixture.update("insert into pwr (pwr_key, pwr_name, pwr_min_length, pwr_max_length) values ('2', 'Strict', 10, 8)");
        Fixture.update("insert into act (act_key, act_name, parent_key, pwr_key) values ('2', 'Sales', '1', '2')");
        Fixture.update("insert into act (act_key, act_name, parent_key, pwr_key) values ('3', 'Sales East', '2', null)");
        ldap = Ldap.start();
        Ldap.user(ldap, "jdoe", "orclorgkey: 3", "sn: Doe", "cn: John Doe");
        Ldap.user(ldap, "bob", "sn: Bob", "cn: Bob");
        store = new IdentityStoreResolver(null);
    }

    @AfterClass
    public static void stop() {
        ldap.shutDown(true);
    }

    /**
     * Asks for the policy of a login-type UserId and returns only its id.
     */
    private String policyOf(String login, Object appContext) throws ConfigException {
        return resolver.getApplicablePolicy(new UserId(UserId.Type.LOGIN, null, login, null), store, appContext).getId();
    }

    @Test
    public void theContextsOrganisationComesFirst() throws Exception {
        // An organisation id in the application context wins: bob has no organisation, yet ORG_ID
        // 2 gives policy 2.
        assertEquals("2", policyOf("bob", Collections.singletonMap(OimPasswordPolicyResolver.ORG_ID, "2")));
    }

    @Test
    public void theHomeOrganisationOrTheParentWithAPolicy() throws Exception {
        // jdoe's organisation 3 has no policy, so the search goes up to its parent, organisation
        // 2, and takes that policy.
        assertEquals("2", policyOf("jdoe", null));
    }

    @Test
    public void usersWithoutOneAndNewUsersGetTheTopPolicy() throws Exception {
        // A user with no organisation, and an empty login, both get policy 1. A login missing from
        // the directory throws ConfigException instead.
        assertEquals("1", policyOf("bob", null));
        assertEquals("1", resolver.getApplicablePolicy(new UserId(UserId.Type.LOGIN, null, "", null), store, null).getId());
        try {
            policyOf("nobody", null);
            fail("no such user in the directory");
        } catch (ConfigException expected) {
        }
    }

    @Test
    public void policyKeysByName() {
        // getPolicyKey matches the name exactly, case included, and returns null when it does not
        // match.
        assertEquals("1", new UserOrgRepositoryImpl().getPolicyKey("Default Policy"));
        assertNull(new UserOrgRepositoryImpl().getPolicyKey("default policy"));
    }

    @Test
    public void validatePolicyReportsInconsistentRules() throws Exception {
        // jdoe resolves to policy 2, whose length rules conflict, so the exception carries one
        // description. The system default policy validates without error.
        OimPasswordPolicy strict = (OimPasswordPolicy) resolver.getApplicablePolicy(new UserId(UserId.Type.LOGIN, null, "jdoe", null), store, null);
        try {
            strict.validatePolicy(Locale.ENGLISH);
            fail("minimum length over maximum length");
        } catch (InconsistentPasswordRulesException e) {
            assertEquals(1, e.getDesc().size());
        }
        ((OimPasswordPolicy) resolver.getSystemDefaultPolicy()).validatePolicy(Locale.ENGLISH);
    }

    @Test
    public void theNullPolicyFailsEveryPassword() throws Exception {
        // The system default accepts the nine-character sample password. NULL_PASSWORD_POLICY
        // rejects the same password, yet passes its own validatePolicy.
        OimPasswordPolicy top = (OimPasswordPolicy) resolver.getSystemDefaultPolicy();
        assertTrue(top.validatePassword(UserStatus.PasswordChangeType.USER_CHANGE, "Secret123".toCharArray(), null).isValid());
        assertFalse(OimPasswordPolicy.NULL_PASSWORD_POLICY.validatePassword(UserStatus.PasswordChangeType.USER_CHANGE,
                "Secret123".toCharArray(), null).isValid());
        OimPasswordPolicy.NULL_PASSWORD_POLICY.validatePolicy(Locale.ENGLISH);
    }
}
