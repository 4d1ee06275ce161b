/*
 * Exercises the username login, register and find-password screens against the AccountServer
 * started by LoginTestBase, by typing into their fields and clicking their buttons. On a server
 * answer, each screen is expected to finish with a Config result code. On bad input, it should
 * stay open with a tip toast and send no request. The login screen also opens find and register
 * for a result and passes their outcome on as its own.
 */
package com.valvinex;

import android.content.Intent;
import android.os.Looper;

import com.valvinex.activity.FindActivity;
import com.valvinex.activity.UserRegisterActivity;
import com.valvinex.activity.UsernameLoginActivity;
import com.valvinex.config.Config;
import com.valvinex.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends LoginTestBase {

    /**
     * Builds a resumed login screen, fills both fields and presses login; the answer comes
     * asynchronously, so callers wait with awaitResult.
     */
    private static UsernameLoginActivity login(String userName, String password) {
        UsernameLoginActivity activity = Robolectric.buildActivity(UsernameLoginActivity.class).setup().get();
        type(activity, R.id.edit_login_username, userName);
        type(activity, R.id.edit_login_password, password);
        click(activity, R.id.btn_username_login);
        return activity;
    }

    private static UserRegisterActivity registerScreen(String userName, String password, String email) {
        UserRegisterActivity activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        type(activity, R.id.edit_reg_username, userName);
        type(activity, R.id.edit_reg_password, password);
        type(activity, R.id.edit_reg_email, email);
        click(activity, R.id.btn_reg_regist);
        return activity;
    }

    /**
     * Builds the find-password screen, enters the name and presses the find button.
     */
    private static FindActivity find(String userName) {
        FindActivity activity = Robolectric.buildActivity(FindActivity.class).setup().get();
        type(activity, R.id.edit_find_username, userName);
        click(activity, R.id.btn_find);
        return activity;
    }

    @Test
    public void accountLoginSucceedsWithItsPasswordAndSavesTheAccountFirst() throws Exception {
        // Accounts are created through the auth helper directly, so the login screen is the only
        // screen exercised in this test.
        assertTrue(register("archer01", "arrows123"));
        assertTrue(register("knight02", "shield456"));
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(login("archer01", "arrows123")));
        // The stored list is expected to put the account that last logged in at index 0, even
        // though knight02 was registered after archer01.
        assertEquals("archer01", UserModel.loadAllUsers(app()).get(0).userName);
        // A valid user name with another account's password must fail.
        assertEquals(Config.RESULT_CODE_FAIL, awaitResult(login("knight02", "arrows123")));
    }

    @Test
    public void accountLoginRefusesABadUserName() throws Exception {
        // The name 1abc is refused on the screen itself: the tip shows and no request reaches the
        // server.
        assertRefusedWithTip(login("1abc", "whatever1"), R.string.tip_username_err);
    }

    @Test
    public void accountLoginOpensFindAndRegisterAndPassesTheirResults() throws Exception {
        UsernameLoginActivity activity = Robolectric.buildActivity(UsernameLoginActivity.class).setup().get();
        click(activity, R.id.btn_username_find);
        Intent find = assertStarted(activity, FindActivity.class, Config.REQUEST_CODE_FIND);
        // A back result from find leaves the login screen open, while a result from register is
        // passed through as the login screen's own.
        shadowOf(activity).receiveResult(find, Config.RESULT_CODE_BACK, null);
        assertFalse(activity.isFinishing());
        click(activity, R.id.btn_username_regist);
        Intent regist = assertStarted(activity, UserRegisterActivity.class, Config.REQUEST_CODE_REGISTER);
        shadowOf(activity).receiveResult(regist, Config.RESULT_CODE_SUCCESS, null);
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(activity));

        // A new screen is built because the first one has already finished.
        UsernameLoginActivity failing = Robolectric.buildActivity(UsernameLoginActivity.class).setup().get();
        click(failing, R.id.btn_username_regist);
        regist = assertStarted(failing, UserRegisterActivity.class, Config.REQUEST_CODE_REGISTER);
        shadowOf(failing).receiveResult(regist, Config.RESULT_CODE_FAIL, null);
        assertEquals(Config.RESULT_CODE_FAIL, awaitResult(failing));
    }

    @Test
    public void registerLogsInAndTheAccountThenLogsInOnTheAccountScreen() throws Exception {
        // Registering also logs in, and the email is stored with the account.
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(registerScreen("mage0003", "fireball7", "mage@example.com")));
        assertEquals("mage@example.com", UserModel.loadAllUsers(app()).get(0).email);
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(login("mage0003", "fireball7")));
        // An empty email is accepted, but registering mage0003 a second time fails.
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(registerScreen("rogue004", "daggers99", "")));
        assertEquals(Config.RESULT_CODE_FAIL, awaitResult(registerScreen("mage0003", "another12", "")));
    }

    @Test
    public void registerRefusesEachBadFieldWithItsTip() throws Exception {
        // Each case has one bad field and the rest valid, so the tip shows which check refused it.
        assertRefusedWithTip(registerScreen("1mage", "fireball7", ""), R.string.tip_username_err);
        assertRefusedWithTip(registerScreen("mage0005", "short", ""), R.string.tip_password_err);
        assertRefusedWithTip(registerScreen("mage0005", "fireball7", "not-an-email"), R.string.tip_email_err);
    }

    @Test
    public void findPasswordSendsTheRequestForAValidName() throws Exception {
        FindActivity activity = find("archer01");
        // Idling shows the success toast; the request reaches the server separately, so its name
        // list is polled up to 250 times at 20 ms, about 5 s.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.tip_findpwd_success), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 250 && server.getFindPwdNames().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("archer01"), server.getFindPwdNames());
        click(activity, R.id.btn_find_back);
        assertEquals(Config.RESULT_CODE_BACK, awaitResult(activity));
    }

    @Test
    public void findPasswordRefusesABadNameAndTheBackKeyGoesBack() throws Exception {
        // abc is refused as a user name; onBackPressed then finishes the screen with the back
        // result code.
        FindActivity activity = find("abc");
        assertRefusedWithTip(activity, R.string.tip_username_err);
        activity.onBackPressed();
        assertEquals(Config.RESULT_CODE_BACK, awaitResult(activity));
    }
}
