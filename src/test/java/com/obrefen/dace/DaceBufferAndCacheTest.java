/*
 * Covers two upload paths. First, the buffer sends once it holds the configured number of records,
 * batches built while no network is active are cached to files, and cached batches go out before
 * newer data once the network returns. Second, DSHttpClient's post reports true for a complete
 * body at the collector and false for a truncated body or a port nothing listens on.
 */
package com.obrefen.dace;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrefen.dace.net.DSHttpClient;
import com.obrefen.dace.utils.HttpUrlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;

import standin.CollectorServer;

import static com.obrefen.dace.Batches.find;
import static com.obrefen.dace.Batches.group;
import static com.obrefen.dace.Batches.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaceBufferAndCacheTest {

    @Test
    public void fullBufferSendsAndOfflineBatchesAreCachedThenSentFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        CollectorServer collector = CollectorServer.start();
        // Buffer size 3: the first two events stay buffered, which the 500 ms wait with no batch
        // confirms, and the third event sends all three in one batch.
        DaceSDKInterface.init(app, "device-2", "app-key-2", collector.getUrl(), 3);
        assertNotNull(collector.nextBatch(10000));

        DaceSDKInterface.onEvent(app, "a");
        DaceSDKInterface.onEvent(app, "b");
        assertNull(collector.nextBatch(500));
        DaceSDKInterface.onEvent(app, "c");
        assertEquals(3, group(parse(collector.nextBatch(10000)), "ev").size());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the next full buffer (d, e, offline) goes to a file under
        // .dace_cache instead of the collector.
        shadowOf(cm).setActiveNetworkInfo(null);
        DaceSDKInterface.onEvent(app, "d");
        DaceSDKInterface.onEvent(app, "e");
        DaceSDKInterface.onEvent(app, "offline");
        File cacheDir = new File(app.getFilesDir(), ".dace_cache");
        // The cache file appears asynchronously, so the loop polls up to 100 times at 50 ms, about
        // 5 s, until the directory holds a file.
        for (int i = 0; i < 100 && (cacheDir.list() == null || cacheDir.list().length == 0); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, cacheDir.list().length);
        assertNull(collector.nextBatch(200));

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the exit sends the cached batch holding "offline" first, then the
        // batch with the stopApp page record, and leaves the cache directory empty.
        DaceSDKInterface.onSystemExit(app);
        assertNotNull(find(parse(collector.nextBatch(10000)), "ev", "tag", "offline"));
        assertNotNull(find(parse(collector.nextBatch(10000)), "t", "pg", "stopApp"));
        assertEquals(0, cacheDir.list().length);
    }

    @Test
    public void postSucceedsOnlyWhenTheGatewayAnswers200() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CollectorServer collector = CollectorServer.start();
        String url = collector.getUrl() + "/_dace.app?et=app_log&ts=1";
        DSHttpClient client = new DSHttpClient();
        assertTrue(client.postHttpClient(app, url, HttpUrlHelper.GZIPBase64Encode("{\"v\":\"2.1\"}")));
        assertFalse(client.postHttpClient(app, url, HttpUrlHelper.GZIPBase64Encode("{\"v\":")));
        int closedPort;
        // Binding port 0 and then closing the socket yields a free local port with no listener, so
        // the post there fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertFalse(client.postHttpClient(app, "http://127.0.0.1:" + closedPort + "/_dace.app", "x"));
        collector.stop();
    }
}
