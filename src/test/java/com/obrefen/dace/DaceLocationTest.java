/*
 * Checks that, with location permissions granted, a fix delivered through the LocationManager
 * after init appears as lat and long in the header of the next batch. The launch batch is sent
 * before any fix and carries neither field.
 */
package com.obrefen.dace;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CollectorServer;

import static com.obrefen.dace.Batches.header;
import static com.obrefen.dace.Batches.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaceLocationTest {

    @Test
    public void aLocationFixGoesIntoTheNextHeader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        CollectorServer collector = CollectorServer.start();
        DaceSDKInterface.init(app, "device-5", "app-key-5", collector.getUrl(), 100);
        assertFalse(header(parse(collector.nextBatch(10000))).has("lat"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix is handed on through the main looper, so idling the looper runs those
        // callbacks before onSystemExit builds the header.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // onSystemExit forces an upload, so the next batch carries a header built after the fix;
        // 39.9 and 116.4 are compared as strings.
        DaceSDKInterface.onSystemExit(app);
        JsonObject h = header(parse(collector.nextBatch(10000)));
        assertEquals("39.9", h.get("lat").getAsString());
        assertEquals("116.4", h.get("long").getAsString());
    }
}
