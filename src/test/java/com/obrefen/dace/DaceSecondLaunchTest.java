/*
 * Checks launch behaviour seeded through MySharedPrefsMgr before init. A stored start_time makes
 * startApp's act empty instead of firstTime, a new session id replaces the stored one, and an
 * apps_time within the last day suppresses the app list. A second test checks that CacheUtils
 * lists files oldest first and evicts the oldest once the total passes the set size.
 */
package com.obrefen.dace;

import android.Manifest;
import android.app.Application;

import com.google.gson.JsonObject;
import com.obrefen.dace.utils.CacheUtils;
import com.obrefen.dace.utils.CommonUtils;
import com.obrefen.dace.utils.MySharedPrefsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import standin.CollectorServer;

import static com.obrefen.dace.Batches.find;
import static com.obrefen.dace.Batches.group;
import static com.obrefen.dace.Batches.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaceSecondLaunchTest {

    @Test
    public void aLaunchWithStartTimeStoredIsNoFirstLaunchAndSendsNoAppListWithinADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        MySharedPrefsMgr.init(app);
        MySharedPrefsMgr.setString("start_time", "1700000000000");
        MySharedPrefsMgr.setString("session_id", "last-launch");
        // One minute ago is well inside the one-day window, so the launch batch should hold no app
        // records.
        MySharedPrefsMgr.setString("apps_time", String.valueOf(System.currentTimeMillis() - 60000));
        CollectorServer collector = CollectorServer.start();
        DaceSDKInterface.init(app, "device-3", "app-key-3", collector.getUrl(), 100);

        JsonObject batch = parse(collector.nextBatch(10000));
        JsonObject start = find(batch, "t", "pg", "startApp");
        assertEquals("", start.get("act").getAsString());
        assertNotEquals("last-launch", start.get("sid").getAsString());
        assertEquals(0, group(batch, "app").size());

        // after a day the list is due again, then not again the same day
        MySharedPrefsMgr.setString("apps_time", String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L));
        // A call that returns true is expected to store the current time, so the next call on the
        // same day returns false, while passing true as the second argument still returns true
        // right after.
        assertTrue(CommonUtils.isTimeToSendApps(app, false));
        assertFalse(CommonUtils.isTimeToSendApps(app, false));
        assertTrue(CommonUtils.isTimeToSendApps(app, true));
    }

    @Test
    public void cacheKeepsFilesOldestFirstAndDropsTheOldestPastItsSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CacheUtils.init(app);
        // With a limit of 25, the three 9-character files total 27, so writing the third drops the
        // first and leaves second-02 and third-003.
        CacheUtils.setCacheSize(25);
        for (String content : new String[] {"first-001", "second-02", "third-003"}) {
            assertTrue(CacheUtils.writeToFile(content));
            // The short sleep gives each file a distinct timestamp, so the oldest-first order is
            // well defined.
            Thread.sleep(5);
        }
        List<File> files = CacheUtils.getCacheList();
        assertEquals(2, files.size());
        assertEquals("second-02", CacheUtils.readText(files.get(0).getName()));
        assertEquals("third-003", CacheUtils.readText(files.get(1).getName()));
        for (File file : files) {
            CacheUtils.deleteFile(file.getName());
        }
        // Restores a large limit, because the size is set through a static call and would
        // otherwise carry over to later tests in the process.
        CacheUtils.setCacheSize(5000000);
    }
}
