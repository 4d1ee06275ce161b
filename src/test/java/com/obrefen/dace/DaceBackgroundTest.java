/*
 * Checks that the SDK uploads pending records when the app goes to the background, and that a
 * pause followed by a resume does not count as going there. The launch batch from init is drained
 * first, so the next batch the collector receives is the one caused by the stop.
 */
package com.obrefen.dace;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CollectorServer;

import static com.obrefen.dace.Batches.find;
import static com.obrefen.dace.Batches.parse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaceBackgroundTest {

    @Test
    public void goingToTheBackgroundUploadsOnceEveryStartedActivityHasStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        CollectorServer collector = CollectorServer.start();
        // With a buffer of 100 records, the single event cannot fill the buffer and send itself,
        // so only the stop can upload it.
        DaceSDKInterface.init(app, "device-6", "app-key-6", collector.getUrl(), 100);
        assertNotNull(collector.nextBatch(10000));

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // partly covered and shown again: paused and resumed, never stopped
        screen.pause().resume();
        DaceSDKInterface.onEvent(app, "before_background");
        screen.pause().stop();
        assertNotNull(find(parse(collector.nextBatch(10000)), "ev", "tag", "before_background"));
    }
}
