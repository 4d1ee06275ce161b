/*
 * Collects event records in a memory buffer and uploads them in batches to a gateway URL, each
 * batch as gzip+Base64 JSON. It falls back to cache files when there is no network, when it runs
 * outside the main process, or when a post fails. One static instance is built through the
 * three-argument getInstance, and later calls return it. Work runs as JobTasks on one worker
 * thread: type 1002 appends a record and may trigger a send, while type 1001 runs sendData.
 * sendData first retries the cached files and then posts one batch from the buffer.
 */
package com.obrefen.dace.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrefen.dace.DaceSDKInterface;
import com.obrefen.dace.data.Header;
import com.obrefen.dace.net.DSHttpClient;
import com.obrefen.dace.utils.CacheUtils;
import com.obrefen.dace.utils.CommonUtils;
import com.obrefen.dace.utils.DaceLog;
import com.obrefen.dace.utils.HashUtils;
import com.obrefen.dace.utils.HttpUrlHelper;
import com.obrefen.dace.utils.LocationHelper;
import com.obrefen.dace.utils.MySharedPrefsMgr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DaceServiceHandler {

    /**
     * Set only by the three-argument getInstance, so the no-argument getInstance returns null
     * until that has run once.
     */
    private static DaceServiceHandler instance;

    private Context mContext;

    private final static String TAG = "DaceServiceHandler";

    //  post url
    private static String POST_URL ;

    private DSHttpClient httpClient;

    private com.obrefen.dace.service.NetworkChangeReceiver receiver;

    /**
     * Scratch map that jsonData uses to group message strings by their key_type; it is cleared
     * before and after each use, so it holds nothing between batches.
     */
    private HashMap<String, List<String>> hashMap = new HashMap<String, List<String>>();

    // data buffer
    private List<ContentValues> dataBuffer = Collections.synchronizedList(new LinkedList<ContentValues>());

    // caches max size
    private static int MAX_MESSAGE_SIZE = 20;

    /**
     * One worker thread runs every JobTask in submission order, so buffer inserts and sends never
     * overlap.
     */
    private final static ExecutorService executorService = Executors
            .newSingleThreadExecutor();




    /**
     * Once the instance exists, gateWay and bufferSize are ignored, so only the first caller's
     * settings take effect.
     */
    public static synchronized DaceServiceHandler getInstance(Context context, String gateWay,
                                                              int bufferSize) {

        if (instance == null) {
            instance = new DaceServiceHandler(context, gateWay, bufferSize);
        }

        return instance;
    }
    public static synchronized DaceServiceHandler getInstance() {

        return instance;
    }

    private DaceServiceHandler(Context context) {
        this(context, null, 0);
    }

    /**
     * POST_URL and MAX_MESSAGE_SIZE are static, so this constructor sets them for all code in the
     * class.
     */
    private DaceServiceHandler(Context context, String gateWay, int bufferSize) {
        mContext = context.getApplicationContext();
        if (gateWay != null) {
            POST_URL = gateWay;
        } else {
            POST_URL = CommonUtils.getMetaData(context,
                    "DACE_GATEWAY",
                    "http://collector.example");
        }
        // The URL ends in "ts=" so each post can append System.currentTimeMillis(), giving every
        // request its own timestamp.
        POST_URL += "/_dace.app?et=app_log&ts=";
        if (bufferSize > 0) {
            MAX_MESSAGE_SIZE = bufferSize;
        } else {
            // A bufferSize of zero or less falls back to the DACE_BUFFER_SIZE meta-data (default
            // "20"); a non-numeric value makes parseInt throw and the constructor fail.
            MAX_MESSAGE_SIZE = Integer.parseInt(CommonUtils.getMetaData(context,
                    "DACE_BUFFER_SIZE", "20"));
        }
        // The cache must be set up before any send job reads or writes files; errors from the
        // location lookup are caught and only logged.
        init();
        getLocation();
    }

    private void getLocation() {
        try {
            LocationHelper.location(mContext);
        } catch (Throwable t) {
            DaceLog.e(TAG, "getLocation", t);
        }
    }

    private void init() {
        CacheUtils.init(mContext);

        receiver = new com.obrefen.dace.service.NetworkChangeReceiver();
        httpClient = new DSHttpClient();
        mContext.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")); // 动态注册receiver
    }

    //post data async
    public void triggerSendDataAsync() {

        // 1001 is the send job type that JobTask.run dispatches to sendData.
        executorService.submit(new JobTask(1001));
    }

    public void triggerSendDataSync() {

        try {
            // Blocks the caller until this send and every job queued before it have finished; any
            // failure is printed and swallowed.
            executorService.submit(new JobTask(1001)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type 1001, and type 1002 carrying a ContentValues, do anything; any other type or data
     * is dropped silently.
     */
    public void postJob(int type, Object data) {

        executorService.submit(new JobTask(type, data));
    }

    private synchronized void insertToBuffer(ContentValues cv) {
        dataBuffer.add(cv);
        DaceLog.i("databuffer", "buffer size ----" + dataBuffer.size());
        // With MAX_MESSAGE_SIZE 20, the 20th insert runs a full send right away on the worker
        // thread.
        if (dataBuffer.size() >= MAX_MESSAGE_SIZE) {
            sendData();
        }
    }

    private synchronized void sendData() {
        DaceLog.e(TAG,"sendData....1");
        sendFromFiles();
        DaceLog.e(TAG,"sendData......2");
        sendFromBuffer();
        DaceLog.e(TAG,"sendData......3");
    }

    /**
     * Outside the main process or without network, nothing is read, so the cached files wait for a
     * later send. Each file is posted on its own and deleted only after a successful post; an
     * exception stops the remaining files.
     */
    private void sendFromFiles() {
        if (!CommonUtils.isMainProcess(mContext)
                || !CommonUtils.isNetworkAvailable(mContext)) {
            return;
        }
        List<File> files = CacheUtils.getCacheList();
        if (files.isEmpty()) {
            return;
        }
        String jsonStr = null;
        try {
            for (File file : files) {
                jsonStr = CacheUtils.readText(file.getName());
                if (jsonStr != null && jsonStr.length() > 0) {
                    String postUrl = POST_URL + System.currentTimeMillis();
                    if (httpClient.postHttpClient(mContext, postUrl, jsonStr)) {
                        DaceLog.i(TAG, "post file-----------success");
                        CacheUtils.deleteFile(file.getName());
                    } else {
                        DaceLog.i(TAG, "post file-----------fail");
                    }
                }
            }
        } catch (Throwable t) {
            DaceLog.e(TAG, "sendFromFiles", t);
        }
    }

    private void sendFromBuffer() {
        try {
            List<ContentValues> sendList = getDataFromBuffer();
            String jsonStr = jsonData(sendList);
            if (jsonStr != null && jsonStr.length() > 0) {
                String postUrl = POST_URL + System.currentTimeMillis();
                // When this is true, the || short-circuits and no HTTP request is made; the batch
                // goes straight to a cache file.
                boolean bWriteToFile = !(CommonUtils.isNetworkAvailable(mContext)
                        && CommonUtils.isMainProcess(mContext));
                if (bWriteToFile || !httpClient.postHttpClient(mContext, postUrl, jsonStr)) {
                    // If the cache write also fails, the batch is put back at the end of the
                    // buffer so a later send can retry it.
                    if (!CacheUtils.writeToFile(jsonStr)) {
                        dataBuffer.addAll(sendList);
                    }
                    DaceLog.i(TAG, "post buffer-----------fail");
                } else {
                    DaceLog.i(TAG, "post buffer-----------success");
                }
            }
        } catch (Throwable t) {
            DaceLog.e(TAG, "sendFromBuffer", t);
        }
    }

    /**
     * Removes and returns up to MAX_MESSAGE_SIZE of the oldest records, or null if the buffer is
     * empty. Example: 25 buffered with a limit of 20 returns the first 20 and leaves 5.
     */
    private List<ContentValues> getDataFromBuffer() throws IOException {
        int totalSize = dataBuffer.size();
        List<ContentValues> infoObjs = null;

        if (totalSize > 0) {
            if (totalSize > MAX_MESSAGE_SIZE) {
                infoObjs = new LinkedList<ContentValues>(dataBuffer.subList(0, MAX_MESSAGE_SIZE));
                // The taken entries are removed from the buffer itself, so the remainder stays.
                dataBuffer.subList(0, MAX_MESSAGE_SIZE).clear();
            } else {
                infoObjs = new LinkedList<ContentValues>(dataBuffer);
                dataBuffer.clear();
            }
        }

        return infoObjs;
    }

    /**
     * Builds {"v":version,"b":{type:[...],...,"h":header}} and returns it gzip+Base64 encoded, or
     * null for a null or empty list. Each key_content is appended as raw text, so it must already
     * be valid JSON.
     */
    private String jsonData(List<ContentValues> data) throws IOException {
        if (data != null && data.size() > 0) {

            hashMap.clear();

            synchronized (data) {
                for (ContentValues cv : data) {

                    List<String> messages = hashMap.get(cv.getAsString("key_type"));
                    if (messages == null) {
                        messages = new ArrayList<String>();
                    }
                    messages.add(cv.getAsString("key_content"));
                    // Putting back a list that is already in the map is harmless; this put only
                    // matters when the list is new.
                    hashMap.put(cv.getAsString("key_type"), messages);

                }
            }

            Set<String> keys = hashMap.keySet();

            StringBuilder sb = new StringBuilder();

            sb.append("{\"").append("v").append("\":\"").append(DaceSDKInterface.SDK_VERSION)
                    .append("\",");

            sb.append("\"").append("b").append("\":{");

            for (String key : keys) {
                List<String> messages = hashMap.get(key);

                sb.append("\"").append(key).append("\":[");

                for (int i = 0; i < messages.size(); i++) {

                    sb.append(messages.get(i));

                    if (i != messages.size() - 1)
                        sb.append(",");

                }

                // The trailing comma after each group is always followed by the "h" entry from
                // buildHeader, so the object stays well formed.
                sb.append("]").append(",");

            }

            // The header must come before the closing braces, because its hash covers the JSON
            // text built so far.
            buildHeader(sb);

            sb.append("}");

            sb.append("}");

            hashMap.clear();
            DaceLog.i("tag", sb.toString());
            return	HttpUrlHelper.GZIPBase64Encode(sb.toString());

        }
        return null;
    }

    /**
     * Hashes the stored android_id (empty if none) joined with the body text so far, so the header
     * changes whenever the batch content changes.
     */
    private void buildHeader(StringBuilder sb) {

        String deviceid = MySharedPrefsMgr.getString("android_id", "");

        String hash = HashUtils
                .hash64Hex(deviceid
                        + sb.toString());

        sb.append("\"").append("h").append("\":");

        Header header = new Header(hash);

        sb.append(header.toJsonString());
    }

    /**
     * Tracks network status changes.
     */
    private static class NetworkChangeReceiver extends BroadcastReceiver {
        private static final String TAG = "NetworkChangeReceiver";
        private static final int STATUS_ERROR = 0; // none
        private static final int STATUS_GPRS = 1; // GPRS
        private static final int STATUS_WIFI = 2; // WIFI

        /**
         * Status is kept per receiver instance and starts as WIFI, so a first broadcast that
         * reports WIFI is treated as no change.
         */
        private int mStatus = STATUS_WIFI; // system status

        @Override
        public void onReceive(Context context, Intent intent) {
            DaceLog.i(TAG, "网络状态改变,进入onReceive方法");
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo.State state_wifi = null;
            NetworkInfo.State state_gprs = null;
            try {
                state_wifi = connManager.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI).getState(); // wifi
            } catch (Exception e) {
                DaceLog.i(TAG, "测试机没有WIFI模块" + e.toString());
            }

            try {
                state_gprs = connManager.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE).getState(); // gprs
            } catch (Exception e) {
                DaceLog.i(TAG, "测试机没有GPRS模块" + e.toString());
            }

            int tempStatus = STATUS_ERROR; // temp status

            // WIFI is checked first, so with both networks connected the result is WIFI.
            if (null != state_wifi && NetworkInfo.State.CONNECTED == state_wifi) { // current status is wifi
                tempStatus = STATUS_WIFI;
                DaceLog.i(TAG, "mStatus=" + mStatus + "改变后的网络为WIFI");
            } else if (null != state_gprs && NetworkInfo.State.CONNECTED == state_gprs) { // current status is gprs
                tempStatus = STATUS_GPRS;
                DaceLog.i(TAG, "mStatus=" + mStatus + "改变后的网络为GPRS");
            } else { // current status is none
                tempStatus = STATUS_ERROR;
                DaceLog.i(TAG, "mStatus=" + mStatus + "改变后的网络为ERROR");
            }

            // A change only updates mStatus; nothing here triggers a send.
            if (mStatus == tempStatus) { // |is current status same with temp status?

                DaceLog.i(TAG, "mStatus与改变后的网络相同，不处理");
                return;
            }
            mStatus = tempStatus;
        }
    }

    /**
     * A unit of work for the single worker thread; mType picks the action in run, and mData is
     * only read for type 1002.
     */
    public class JobTask implements Runnable {

        private int mType = 0;
        private Object mData;

        public JobTask(int type, Object data) {
            mType = type;
            mData = data;
        }

        public JobTask(int type) {
            this(type, null);
        }

        @Override
        public void run() {

            switch (mType) {
                case 1001:

                    sendData();
                    break;

                case 1002:

                    if (mData instanceof ContentValues)
                        insertToBuffer((ContentValues) mData);

                    break;
                default:

                    break;
            }

        }
    }
}
