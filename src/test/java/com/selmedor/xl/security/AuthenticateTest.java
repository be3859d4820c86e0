/*
 * Pins down the error code Authenticate.connect gives for each account state, using two users with
 * the same password. The code helper turns a login into 0 or the tcLoginException's code. Each
 * update stays in effect for the rest of the test, so the order of steps decides what each login
 * sees.
 */
package com.selmedor.xl.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import support.Fixture;

public class AuthenticateTest {

    private final Authenticate auth = new Authenticate();

    @Before
    public void users() throws Exception {
        // Runs before every test, so each test starts with both users and their challenge answers
        // as set up here.
        Fixture.database();
        Fixture.user(10, "JDOE", "Secret1", null);
        Fixture.user(11, "SALTY", "Secret1", "pepper");
        Fixture.challenge(10);
        Fixture.challenge(11);
    }

    /**
     * Returns 0 on success and a tcLoginException's code on failure; any unchecked exception still
     * fails the test.
     */
    private int code(String user, char[] password) {
        try {
            auth.connect(user, password);
            return 0;
        } catch (tcLoginException e) {
            return e.inExceptionCode;
        }
    }

    private Object column(String column) throws Exception {
        return Fixture.value("select " + column + " from usr where usr_key=10");
    }

    @Test
    public void goodPasswordsLogInAndClearTheCounter() throws Exception {
        // After two earlier failures, one good login must bring the counter back to 0.
        Fixture.update("update usr set usr_login_attempts_ctr=2 where usr_key=10");
        assertEquals(0, code("jdoe", "Secret1".toCharArray()));
        assertEquals(0, column("usr_login_attempts_ctr"));
        assertEquals(0, code("salty", "Secret1".toCharArray()));
    }

    @Test
    public void wrongPasswordsCountUpAndLockAtTheMaximum() throws Exception {
        // A wrong password gives 1029 and raises the counter by one. An empty password also counts
        // as wrong.
        assertEquals(1029, code("jdoe", "Wrong1".toCharArray()));
        assertEquals(1, column("usr_login_attempts_ctr"));
        assertEquals(1029, code("salty", "Secret2".toCharArray()));
        assertEquals(1029, code("jdoe", new char[0]));

        // With the counter at 9, one more failure gives 1079 and sets usr_locked; after that, even
        // the right password fails with 1071.
        Fixture.update("update usr set usr_login_attempts_ctr=9 where usr_key=10");
        assertEquals(1079, code("jdoe", "Wrong1".toCharArray()));
        assertEquals("1", column("usr_locked"));
        assertEquals(1071, code("jdoe", "Secret1".toCharArray()));
        // With usr_pwd_reset_attempts_ctr at 5, the locked account reports 1070 instead of 1071.
        Fixture.update("update usr set usr_pwd_reset_attempts_ctr=5 where usr_key=10");
        assertEquals(1070, code("jdoe", "Secret1".toCharArray()));
    }

    @Test
    public void accountStatesGiveTheirCodes() throws Exception {
        // An unknown login gives 1038, and a disabled account gives 1053 even with the right
        // password.
        assertEquals(1038, code("nobody", "Secret1".toCharArray()));
        Fixture.update("update usr set usr_disabled='1' where usr_key=11");
        assertEquals(1053, code("salty", "Secret1".toCharArray()));

        // A warning date in the past gives 1076. Once the expiry date is also in the past, 1075
        // takes priority over the warning.
        Fixture.update("update usr set usr_pwd_warn_date=dateadd('DAY', -1, current_date) where usr_key=10");
        assertEquals(1076, code("jdoe", "Secret1".toCharArray()));
        Fixture.update("update usr set usr_pwd_expire_date=dateadd('DAY', -1, current_date) where usr_key=10");
        assertEquals(1075, code("jdoe", "Secret1".toCharArray()));
        assertTrue(auth.isPasswordExpired("JDOE"));
        assertFalse(auth.isPasswordExpired("SALTY"));
    }

    @Test
    public void mustChangeAndChallengeAnswersGiveTheirCodes() throws Exception {
        Fixture.update("update usr set usr_change_pwd_at_next_logon='1' where usr_key=10");
        assertEquals(1081, code("jdoe", "Secret1".toCharArray()));
        // Without challenge answers, JDOE, who is still flagged to change the password, gets 1082,
        // while SALTY gets 1080.
        Fixture.update("delete from pcq");
        assertFalse(auth.isChallengeQuestionsSetForSelf("jdoe"));
        assertEquals(1082, code("jdoe", "Secret1".toCharArray()));
        assertEquals(1080, code("salty", "Secret1".toCharArray()));
        // Setting OIM.DisableChallengeQuestions to true in pty lets SALTY log in without answers.
        Fixture.update("update pty set pty_value='true' where pty_keyword='OIM.DisableChallengeQuestions'");
        assertEquals(0, code("salty", "Secret1".toCharArray()));
    }

    @Test
    public void signedPasswordsLogInOnlyWithAGoodSignature() throws Exception {
        // A good signature for JDOE logs in. Both the fixture's true variant and a password signed
        // for SALTY give 1048.
        assertEquals(0, code("jdoe", Fixture.signedPassword("JDOE", false)));
        assertEquals(1048, code("jdoe", Fixture.signedPassword("JDOE", true)));
        assertEquals(1048, code("jdoe", Fixture.signedPassword("SALTY", false)));
    }

    @Test
    public void assertUserIdentityChecksTheAccountOnly() throws Exception {
        // Takes no password and checks only the account: 1070 when locked, 1038 when unknown and
        // 1075 when expired.
        auth.assertUserIdentity("jdoe");
        Fixture.update("update usr set usr_locked='1' where usr_key=10");
        try {
            auth.assertUserIdentity("jdoe");
            fail("a locked user");
        } catch (tcLoginException e) {
            assertEquals(1070, e.inExceptionCode);
        }
        try {
            auth.assertUserIdentity("nobody");
            fail("an unknown user");
        } catch (tcLoginException e) {
            assertEquals(1038, e.inExceptionCode);
        }
        Fixture.update("update usr set usr_pwd_expire_date=dateadd('DAY', -1, current_date) where usr_key=11");
        try {
            auth.assertUserIdentity("salty");
            fail("an expired password");
        } catch (tcLoginException e) {
            assertEquals(1075, e.inExceptionCode);
        }
    }
}
