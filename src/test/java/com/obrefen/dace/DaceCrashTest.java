/*
 * Checks that an uncaught exception on any thread is sent to the collector at once as an err
 * record, and that the exception is then passed to the default handler that was in place before
 * init. The record's ct text is the stack trace, with \n line breaks only. The test installs its
 * own default handler to catch that hand-off and restores the previous one in finally.
 */
package com.obrefen.dace;

import android.Manifest;
import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.CollectorServer;

import static com.obrefen.dace.Batches.group;
import static com.obrefen.dace.Batches.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaceCrashTest {

    @Test
    public void anUncaughtExceptionIsSentAtOnceThenPassedToThePreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        final AtomicReference<Throwable> passedOn = new AtomicReference<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // This handler is installed before init so that it is the one the SDK finds and forwards
        // to, instead of the process default.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.set(ex));
        try {
            // Before init, the device id reads as an empty string.
            assertEquals("", DaceSDKInterface.getDeviceId());
            CollectorServer collector = CollectorServer.start();
            DaceSDKInterface.init(app, "device-4", "app-key-4", collector.getUrl(), 100);
            collector.nextBatch(10000);

            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash in \"level 7\"");
            });
            crashing.start();
            crashing.join(10000);

            JsonObject batch = parse(collector.nextBatch(10000));
            String report = group(batch, "err").get(0).getAsJsonObject().get("ct").getAsString();
            // The report begins with the exception's toString, with its quotes kept, followed by
            // the first stack frame line.
            assertTrue(report.startsWith("java.lang.IllegalStateException: crash in \"level 7\"\n\tat "));
            assertFalse(report.contains("\r"));
            assertEquals("crash in \"level 7\"", passedOn.get().getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
