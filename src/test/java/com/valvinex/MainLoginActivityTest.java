/*
 * Drives MainLoginActivity under Robolectric through each login route (guest, Facebook, Google and
 * the account screen) and checks the result code each activity finishes with, along with the
 * accounts and sessions the server then holds. Each test opens fresh activities. Facebook and
 * Google sign-in state is set on the shared LoginManager and Games.Players objects before the
 * activity that needs it is opened.
 */
package com.valvinex;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.valvinex.activity.MainLoginActivity;
import com.valvinex.activity.UsernameLoginActivity;
import com.valvinex.config.Config;
import com.valvinex.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainLoginActivityTest extends LoginTestBase {

    /**
     * setup() runs the activity through create, start and resume, so its views exist before a test
     * clicks them.
     */
    private static MainLoginActivity open() {
        return Robolectric.buildActivity(MainLoginActivity.class).setup().get();
    }

    @Test
    public void guestLoginSucceedsAndTheSameDeviceIsTheSameAccount() throws Exception {
        MainLoginActivity first = open();
        click(first, R.id.btn_main_guest);
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(first));
        // The second activity uses the guest text label instead of the button, and both start the
        // guest login. The assertions below expect this second login on the same device to reuse
        // the first account rather than make a new one: one account on the server and one user
        // saved locally.
        MainLoginActivity second = open();
        click(second, R.id.ghosttxt);
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(second));

        assertEquals(1, server.getAccountCount());
        assertEquals(1, UserModel.loadAllUsers(app()).size());
    }

    @Test
    public void facebookLoginSucceedsWithAnAccountAndFailsWithout() throws Exception {
        // With no account set on LoginManager the sign-in is cancelled, so the activity must fail
        // without sending anything, and the request count stays 0. This part has to run before
        // setSignInAccount, because LoginManager is one shared instance that keeps the account it
        // was given.
        MainLoginActivity none = open();
        click(none, R.id.btn_facebook);
        assertEquals(Config.RESULT_CODE_FAIL, awaitResult(none));
        assertEquals(0, server.getRequestCount());

        LoginManager.getInstance().setSignInAccount("fb-1001", "fb-token");
        MainLoginActivity signedIn = open();
        click(signedIn, R.id.facebooktxt);
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(signedIn));
        assertEquals(1, server.getAccountCount());
    }

    @Test
    public void googleLoginConnectsThenUsesTheConnectedPlayer() throws Exception {
        // The player must be set before the click, because connect() looks for it when the login
        // starts.
        Games.Players.setSignedInPlayer(new Player("g-2002"));
        MainLoginActivity first = open();
        click(first, R.id.btn_google);
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(first));
        assertTrue(app().getGoogleApiClientHelper().isConnected());

        // The second login, through the label, runs after the client is already connected. Both
        // logins map to one third-party account (count 1), yet each opens its own session, hence
        // 2.
        MainLoginActivity second = open();
        click(second, R.id.googletxt);
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(second));
        assertEquals(1, server.getAccountCount());
        assertEquals(2, server.getSessions().size());
    }

    @Test
    public void googleLoginFailsWithNoPlayer() throws Exception {
        // With no player signed in, connect fails with SIGN_IN_REQUIRED and the activity finishes
        // with RESULT_CODE_FAIL.
        MainLoginActivity activity = open();
        click(activity, R.id.btn_google);
        assertEquals(Config.RESULT_CODE_FAIL, awaitResult(activity));
    }

    @Test
    public void accountLoginScreenResultClosesOnSuccessOrFailAndBackKeepsItOpen() throws Exception {
        MainLoginActivity activity = open();
        click(activity, R.id.btn_main_valvinex);
        // The intent that started the account screen for REQUEST_CODE_LOGIN is replayed as that
        // screen's result. A BACK result leaves this activity open, while SUCCESS finishes it with
        // SUCCESS.
        Intent intent = assertStarted(activity, UsernameLoginActivity.class, Config.REQUEST_CODE_LOGIN);
        shadowOf(activity).receiveResult(intent, Config.RESULT_CODE_BACK, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(intent, Config.RESULT_CODE_SUCCESS, null);
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(activity));

        // A FAIL from the account screen, opened here through its text label, is passed on
        // unchanged.
        MainLoginActivity failing = open();
        click(failing, R.id.haixingtxt);
        intent = assertStarted(failing, UsernameLoginActivity.class, Config.REQUEST_CODE_LOGIN);
        shadowOf(failing).receiveResult(intent, Config.RESULT_CODE_FAIL, null);
        assertEquals(Config.RESULT_CODE_FAIL, awaitResult(failing));

        MainLoginActivity leaving = open();
        // Pressing back on the main screen itself finishes it with RESULT_CODE_BACK.
        leaving.onBackPressed();
        assertEquals(Config.RESULT_CODE_BACK, awaitResult(leaving));
    }
}
