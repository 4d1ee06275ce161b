/*
 * Base class for the account screen tests. Before each test it starts an AccountServer on loopback
 * with the app's id and key, points Config.SERVER_URL at it, and clears the signed-in state on
 * LoginManager, AccessToken and Games.Players; it stops the server after each test. The helpers
 * fill and click views, pump the main looper until a screen finishes, and confirm a local refusal
 * by the toast text and the server's request count.
 */
package com.valvinex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.games.Games;
import com.valvinex.config.Config;
import com.valvinex.listener.OnActionFinishListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.AccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account server stand-in on loopback for each test, and the steps a user takes on a screen. */
public abstract class LoginTestBase {

    protected AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = AccountServer.start(Config.APP_ID, Config.APP_KEY);
        // Config.SERVER_URL is static, so setting it here sends every request the app makes during
        // the test to this server.
        Config.SERVER_URL = server.getUrl();
        // Signed-in state is held statically, so it is cleared here so that one test's sign-in
        // cannot carry into the next.
        LoginManager.getInstance().setSignInAccount(null, null);
        AccessToken.setCurrentAccessToken(null);
        Games.Players.setSignedInPlayer(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static ValvinexApplication app() {
        return (ValvinexApplication) RuntimeEnvironment.getApplication();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits for the screen to finish and gives its result code. */
    protected static int awaitResult(Activity activity) throws InterruptedException {
        // Pumps the main looper every 20 ms for up to 500 rounds, about 10 s, so callbacks posted
        // to it can run and finish the screen.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted just as the screen finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the screen did not finish", activity.isFinishing());
        return shadowOf(activity).getResultCode();
    }

    /** The screen shows the tip, stays open and sends nothing. */
    protected void assertRefusedWithTip(Activity activity, int tip) throws InterruptedException {
        // Waits 200 ms so that any request the screen did send has time to be counted, then idles
        // the looper so the toast is shown.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, server.getRequestCount());
    }

    /** The screen opened the given one for a result, under the given request code. */
    protected static Intent assertStarted(Activity activity, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Registers an account the way the register screen does, and waits for the answer. */
    protected static boolean register(String userName, String password) throws InterruptedException {
        final AtomicBoolean result = new AtomicBoolean();
        final CountDownLatch done = new CountDownLatch(1);
        // Calls the same auth helper method with an empty email and OP_REGIST. The listener sets
        // the result before counting down, so the read after await sees it.
        app().getAuthHelper().doAccountLogin(userName, password, "", Config.OP_REGIST,
                new OnActionFinishListener() {
                    @Override
                    public void onFinished(boolean success) {
                        result.set(success);
                        done.countDown();
                    }
                });
        // Fails the test instead of hanging if no answer arrives within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }
}
