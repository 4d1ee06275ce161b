/*
 * Tests ReLoginActivity, the screen for logging back into an account saved on the device. Picking
 * a saved account logs in with its saved password, and a typed name with nothing saved is refused
 * with a tip. "Other login" ends the open session and hands over to MainLoginActivity, whose
 * result it passes on.
 */
package com.valvinex;

import android.content.Intent;
import android.widget.EditText;

import com.valvinex.activity.MainLoginActivity;
import com.valvinex.activity.ReLoginActivity;
import com.valvinex.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReLoginActivityTest extends LoginTestBase {

    private static ReLoginActivity open() {
        return Robolectric.buildActivity(ReLoginActivity.class).setup().get();
    }

    /**
     * Reads the user name field, which shows the account currently chosen.
     */
    private static String field(ReLoginActivity activity) {
        return ((EditText) activity.findViewById(R.id.txt_usernamelist)).getText().toString();
    }

    @Test
    public void aChosenSavedAccountLogsInWithItsSavedPassword() throws Exception {
        assertTrue(register("archer01", "arrows123"));
        assertTrue(register("knight02", "shield456"));
        ReLoginActivity activity = open();
        // After two registrations the field starts on knight02, the later one. List position 1
        // holds archer01, so the item click switches the field to it.
        assertEquals("knight02", field(activity));
        activity.onItemClick(null, null, 1, 1);
        assertEquals("archer01", field(activity));
        // No password is typed, so the login has to use archer01's saved one.
        click(activity, R.id.btn_reusername_login);
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(activity));
    }

    @Test
    public void aTypedNameWithNoSavedAccountIsRefusedWithATip() throws Exception {
        ReLoginActivity activity = open();
        // stranger9 was never registered, so nothing is saved for it.
        type(activity, R.id.txt_usernamelist, "stranger9");
        click(activity, R.id.btn_reusername_login);
        assertRefusedWithTip(activity, R.string.tip_account_not_saved);
    }

    @Test
    public void otherLoginEndsTheSessionAndPassesOnTheMainLoginResult() throws Exception {
        assertTrue(register("archer01", "arrows123"));
        // Registering also logs in, so one session is open before the screen opens.
        assertEquals(1, server.getSessions().size());
        ReLoginActivity activity = open();
        click(activity, R.id.btn_relogin);
        Intent main = assertStarted(activity, MainLoginActivity.class, Config.REQUEST_CODE_MAINLOGIN);
        // The logout reaches the server some time after the click returns, so this polls every 20
        // ms, for at most 250 rounds (5 s), until no session is left.
        for (int i = 0; i < 250 && server.getSessions().size() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, server.getSessions().size());
        // The main login screen's result is replayed, and a SUCCESS from it finishes this screen
        // with SUCCESS.
        shadowOf(activity).receiveResult(main, Config.RESULT_CODE_SUCCESS, null);
        assertEquals(Config.RESULT_CODE_SUCCESS, awaitResult(activity));

        ReLoginActivity leaving = open();
        // The back button finishes the screen with RESULT_CODE_BACK.
        click(leaving, R.id.btn_reusername_back);
        assertEquals(Config.RESULT_CODE_BACK, awaitResult(leaving));
    }
}
