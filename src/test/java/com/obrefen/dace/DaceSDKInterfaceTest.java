/*
 * Covers the header, event, timed event, page, error, exit and user data paths of DaceSDKInterface
 * by reading the JSON that the collector server receives. setUp starts the server and inits lazily
 * behind a null check on the static collector, so whichever test JUnit runs first triggers init.
 * For that reason, initSendsHeaderFirstLaunchAndAppList reads the saved launch batch rather than a
 * new one. Records are looked up by tag, page or action through Batches, so their order within a
 * batch is never asserted.
 */
package com.obrefen.dace;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrefen.dace.utils.HashUtils;
import com.obrefen.dace.utils.MySharedPrefsMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.CollectorServer;

import static com.obrefen.dace.Batches.find;
import static com.obrefen.dace.Batches.group;
import static com.obrefen.dace.Batches.header;
import static com.obrefen.dace.Batches.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of DaceSDKInterface, through the real handler to the collector stand-in. The SDK is one
 * per process: the first test inits it and keeps the launch's batch; every test ends with
 * onSystemExit, whose batch holds that test's records.
 */
@RunWith(RobolectricTestRunner.class)
public class DaceSDKInterfaceTest {

    /**
     * These fields are static so they outlive each test instance; a null collector means init has
     * not yet run in this process.
     */
    private static CollectorServer collector;
    private static String launchBatch;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        if (collector == null) {
            collector = CollectorServer.start();
            // The channel is set before init, so the very first header already carries appch
            // test_channel.
            DaceSDKInterface.onSetChannel("test_channel");
            DaceSDKInterface.init(app, "device-1", "app-key-1", collector.getUrl(), 100);
            // The batch is kept as the raw string because the signature check needs its exact
            // characters before the header key.
            launchBatch = collector.nextBatch(10000);
        }
    }

    /** An empty map that takes 300 ms to read, which keeps the worker busy while it records it. */
    private static Map<String, String> slowEmptyMap() {
        // Only size() is overridden, so only code that calls it is delayed, and the map stays
        // empty.
        return new HashMap<String, String>() {
            @Override
            public int size() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // The InterruptedException is rethrown unchecked because size() cannot declare
                    // it.
                    throw new IllegalStateException(e);
                }
                return 0;
            }
        };
    }

    /**
     * Forces an upload and returns the next batch, which holds whatever the current test recorded
     * plus the stopApp record.
     */
    private JsonObject exit() throws InterruptedException {
        DaceSDKInterface.onSystemExit(app);
        return parse(collector.nextBatch(10000));
    }

    @Test
    public void initSendsHeaderFirstLaunchAndAppList() {
        JsonObject batch = parse(launchBatch);
        assertEquals("2.1", batch.get("v").getAsString());
        JsonObject h = header(batch);
        assertEquals("device-1", h.get("did").getAsString());
        assertEquals("app-key-1", h.get("appk").getAsString());
        assertEquals("test_channel", h.get("appch").getAsString());
        assertEquals("2.1", h.get("sdkv").getAsString());
        assertEquals("com.valvinex", h.get("pkg").getAsString());
        // res is expected as width*height in digits, for example 1080*1920.
        assertTrue(h.get("res").getAsString().matches("\\d+\\*\\d+"));
        assertEquals("firstTime", find(batch, "t", "pg", "startApp").get("act").getAsString());
        assertNotNull(find(batch, "app", "pn", "com.valvinex"));
        // The signature covers the raw JSON from its start up to the "h": key. With the device id
        // prepended and hashed by HashUtils.hash64Hex, it must equal sgn, so every signed field
        // has to come before the header in the serialized batch.
        String signed = launchBatch.substring(0, launchBatch.indexOf("\"h\":"));
        assertEquals(HashUtils.hash64Hex("device-1" + signed), h.get("sgn").getAsString());
    }

    @Test
    public void eventsArriveWithTagLabelBodyAndDuration() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("level", "3");
        DaceSDKInterface.onEvent(app, "e_plain");
        DaceSDKInterface.onEvent(app, "e_label", "gold");
        DaceSDKInterface.onEvent(app, "e_map", map);
        // An empty map is expected to leave no bd member at all, just as a missing label leaves no
        // lb.
        DaceSDKInterface.onEvent(app, "e_empty", Collections.<String, String>emptyMap());
        DaceSDKInterface.onEventDuration(app, "d_plain", 1500L);
        DaceSDKInterface.onEventDuration(app, "d_label", "boss", 2500L);
        DaceSDKInterface.onEventDuration(app, "d_map", map, 3500L);
        JsonObject batch = exit();

        // The seven calls above give seven ev records; the exit adds only a t record.
        assertEquals(7, group(batch, "ev").size());
        assertNull(find(batch, "ev", "tag", "e_plain").get("lb"));
        assertEquals("gold", find(batch, "ev", "tag", "e_label").get("lb").getAsString());
        assertEquals("3", find(batch, "ev", "tag", "e_map").getAsJsonObject("bd").get("level").getAsString());
        assertNull(find(batch, "ev", "tag", "e_empty").get("bd"));
        assertEquals(1500L, find(batch, "ev", "tag", "d_plain").get("du").getAsLong());
        JsonObject label = find(batch, "ev", "tag", "d_label");
        assertEquals("boss", label.get("lb").getAsString());
        assertEquals(2500L, label.get("du").getAsLong());
        JsonObject body = find(batch, "ev", "tag", "d_map");
        assertEquals("3", body.getAsJsonObject("bd").get("level").getAsString());
        assertEquals(3500L, body.get("du").getAsLong());
    }

    @Test
    public void timedEventsSendTheTimeBetweenBeginAndEndOnce() throws Exception {
        DaceSDKInterface.onBeginEvent(app, "stage");
        DaceSDKInterface.onKVEventBegin(app, "shop", Collections.singletonMap("item", "sword"));
        Thread.sleep(300);
        DaceSDKInterface.onEndEvent(app, "stage");
        DaceSDKInterface.onKVEventEnd(app, "shop");
        // An end without a matching begin records nothing, which is why only two ev records
        // arrive.
        DaceSDKInterface.onEndEvent(app, "never_begun");
        JsonObject batch = exit();

        assertEquals(2, group(batch, "ev").size());
        // The sleep is 300 ms but the check is 250 ms, leaving 50 ms of slack for clock
        // granularity.
        assertTrue(find(batch, "ev", "tag", "stage").get("du").getAsLong() >= 250);
        JsonObject shop = find(batch, "ev", "tag", "shop");
        assertTrue(shop.get("du").getAsLong() >= 250);
        assertEquals("sword", shop.getAsJsonObject("bd").get("item").getAsString());

        // the stored begins were cleared: ending again sends nothing
        DaceSDKInterface.onEndEvent(app, "stage");
        DaceSDKInterface.onKVEventEnd(app, "shop");
        assertEquals(0, group(exit(), "ev").size());

        // an end called before the busy worker has stored its begin is not lost
        DaceSDKInterface.onEvent(app, "busy", slowEmptyMap());
        // The busy map stalls the worker for 300 ms or more, long enough for both tap calls to be
        // issued before the begin is handled.
        DaceSDKInterface.onKVEventBegin(app, "tap", Collections.<String, String>emptyMap());
        DaceSDKInterface.onKVEventEnd(app, "tap");
        assertNotNull(find(exit(), "ev", "tag", "tap"));
    }

    @Test
    public void pageTrackingRecordsEachLifecycleStepAndTheShownTime() throws Exception {
        // get() without setup() leaves the activity uncreated; the lifecycle hooks are called
        // directly on DaceSDKInterface instead.
        Activity act = Robolectric.buildActivity(Activity.class).get();
        DaceSDKInterface.onCreate(act);
        DaceSDKInterface.onStart(act);
        DaceSDKInterface.onResume(act);
        Thread.sleep(300);
        DaceSDKInterface.onPause(act);
        DaceSDKInterface.onStop(act);
        DaceSDKInterface.onRestart(act);
        DaceSDKInterface.onDestroy(act);
        JsonObject batch = exit();

        JsonArray t = group(batch, "t");
        String page = Activity.class.getName();
        for (String action : new String[] {"onCreate", "onStart", "onResume", "onStop", "onRestart", "onDestroy"}) {
            assertEquals(page, find(batch, "t", "act", action).get("pg").getAsString());
        }
        // onPause carries the time shown since onResume: 300 ms of sleep, checked against 250.
        assertTrue(find(batch, "t", "act", "onPause").get("du").getAsLong() >= 250);
        // Eight t records: the seven lifecycle steps above plus the stopApp record from exit.
        assertEquals(8, t.size());
    }

    @Test
    public void reportErrorSendsTheMessageWithTheLaunchSession() throws Exception {
        DaceSDKInterface.reportError(app, "out of gold");
        JsonObject batch = exit();
        JsonObject err = find(batch, "err", "ct", "out of gold");
        // The session id stored in shared preferences at launch must tag both the error and the
        // exit's stopApp record.
        assertEquals(MySharedPrefsMgr.getString("session_id", "?"), err.get("sid").getAsString());
        assertEquals(err.get("sid").getAsString(), find(batch, "t", "pg", "stopApp").get("sid").getAsString());
    }

    @Test
    public void quotesInAnErrorTextAndAUserNameArriveExactAndLaterBatchesToo() throws Exception {
        DaceSDKInterface.reportError(app, "could not load asset \"castle_gate.png\"");
        // Embedded quotes must survive JSON escaping in both the err text and the header.
        DaceSDKInterface.onSetUserName("Kai \"Blaze\" Ortiz");
        JsonObject batch = exit();
        assertNotNull(find(batch, "err", "ct", "could not load asset \"castle_gate.png\""));
        assertEquals("Kai \"Blaze\" Ortiz", header(batch).get("un").getAsString());
        // The user name persists: a second exit with no new call still carries it.
        assertEquals("Kai \"Blaze\" Ortiz", header(exit()).get("un").getAsString());
    }

    @Test
    public void systemExitRecordsStopAppAndUploads() throws Exception {
        long before = System.currentTimeMillis();
        // a map that is slow to read keeps the worker busy when the exit comes
        DaceSDKInterface.onEvent(app, "last_event", slowEmptyMap());
        JsonObject batch = exit();
        assertNotNull(find(batch, "ev", "tag", "last_event"));
        JsonArray t = group(batch, "t");
        // stopApp is the only t record, since no page was tracked in this test.
        assertEquals(1, t.size());
        JsonObject stop = t.get(0).getAsJsonObject();
        assertEquals("stopApp", stop.get("pg").getAsString());
        // stopApp's t is a wall-clock time in milliseconds, taken no earlier than the start of
        // this test.
        assertTrue(stop.get("t").getAsLong() >= before);
    }

    @Test
    public void userDataGoesIntoTheNextHeader() throws Exception {
        DaceSDKInterface.onSetUserName("alice");
        DaceSDKInterface.onSetUserId("42");
        DaceSDKInterface.onSetTelphone("5550100");
        JsonObject h = header(exit());
        assertEquals("alice", h.get("un").getAsString());
        assertEquals("42", h.get("uid").getAsString());
        assertEquals("5550100", h.get("phn").getAsString());
        // getDeviceId returns the id passed to init.
        assertEquals("device-1", DaceSDKInterface.getDeviceId());
    }
}
