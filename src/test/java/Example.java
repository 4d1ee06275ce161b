/*
 * Runs the game's flow under Robolectric against local collector and account servers. Analytics
 * events are sent and the received batches printed; then a guest login goes through the login
 * screen, and its result code and the server's open sessions are printed.
 */
import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.obrefen.dace.DaceSDKInterface;
import com.valvinex.R;
import com.valvinex.activity.MainLoginActivity;
import com.valvinex.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.AccountServer;
import standin.CollectorServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part, under Robolectric: analytics to the collector stand-in, then a guest login on
 * the account server stand-in. Run with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        CollectorServer collector = CollectorServer.start();
        AccountServer accounts = AccountServer.start(Config.APP_ID, Config.APP_KEY);
        // Must be set before the login, since AuthHelper builds each URL from this field.
        Config.SERVER_URL = accounts.getUrl();
        Application app = RuntimeEnvironment.getApplication();
        // Grants the network-state permission, which network-state checks need before sending.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);

        DaceSDKInterface.onSetChannel("example");
        DaceSDKInterface.init(app, null, "example-app-key", collector.getUrl(), 50);
        DaceSDKInterface.onEvent(app, "tutorial_done");
        DaceSDKInterface.onEvent(app, "level_up", "level 2");
        DaceSDKInterface.onEventDuration(app, "battle", Collections.singletonMap("boss", "dragon"), 42000L);
        DaceSDKInterface.onSystemExit(app);
        // Prints each batch the collector hands over until nextBatch returns null.
        for (String batch; (batch = collector.nextBatch(3000)) != null; ) {
            System.out.println("collector received: " + batch);
        }

        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_main_guest).performClick();
        // Pumps the main looper up to 500 times with 20 ms pauses, about 10 seconds, so the worker
        // thread's login result reaches the screen; stops once the screen finishes.
        for (int i = 0; i < 500 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Config.RESULT_CODE_SUCCESS (1) marks success; any other code is reported as failure.
        int code = shadowOf(login).getResultCode();
        System.out.println("guest login result code: " + code
                + (code == Config.RESULT_CODE_SUCCESS ? " (success)" : " (failure)"));
        System.out.println("open sessions on the account server: " + accounts.getSessions());

        collector.stop();
        accounts.stop();
    }
}
