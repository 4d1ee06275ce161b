/*
 * Sends one request body as UTF-8 plain text by HTTP POST and reduces the outcome to a boolean;
 * the response body is never read.
 */
package com.obrefen.dace.net;

import android.content.Context;

import com.obrefen.dace.utils.DaceLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DSHttpClient {
    private static final String TAG = "DSHttpClient";
    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts the body to the gateway. True only when it answers 200; any failure gives false.
     */
    public boolean postHttpClient(Context context, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connect and read each time out after 15 seconds, so one call can block for about 30
            // seconds at worst; it has to run off the main thread.
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            DaceLog.e(TAG, "post " + url, e);
            return false;
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, so the connection is always released.
                conn.disconnect();
            }
        }
    }
}
