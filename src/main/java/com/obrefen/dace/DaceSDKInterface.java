/*
 * Collects app usage records (page lifecycle steps, custom and timed events, error reports and an
 * installed-app list) and hands them to a data handler for storage and upload. init must run
 * first. It builds the handler, installs the crash handler, sets up shared preferences and, in the
 * main process, queues a start record. On API 14 and up it also registers lifecycle callbacks that
 * request an upload once no activity is started. Most public methods build a record on a
 * single-thread worker and post its JSON, tagged with a type key such as "t", "ev", "err" or
 * "app", through insertCollectData. Because the worker keeps submission order, records queued
 * before an upload request are posted before the upload runs.
 */
package com.obrefen.dace;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.obrefen.dace.control.CrashHandler;
import com.obrefen.dace.data.ErrorInfo;
import com.obrefen.dace.data.EventInfo;
import com.obrefen.dace.data.Terminate;
import com.obrefen.dace.service.DaceServiceHandler;
import com.obrefen.dace.utils.CacheUtils;
import com.obrefen.dace.utils.CommonUtils;
import com.obrefen.dace.utils.DaceLog;
import com.obrefen.dace.utils.DeviceInfo;
import com.obrefen.dace.utils.MySharedPrefsMgr;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DaceSDK外部接口
 */
public class DaceSDKInterface {


    /**
     * SDK版本
     */
    public static final String SDK_VERSION = "2.1";

    /**
     * Log tag for the key-value event path and onResume.
     */
    private static String TAG = DaceSDKInterface.class.getSimpleName();


    /**
     * Set to true before the rest of init runs, so any later init call returns at once, even with
     * other arguments; nothing resets it.
     */
    private static boolean isInit = false;
    /**
     * Only assigned in init, so insertCollectData and sendDataImmediately need init to have run
     * before them.
     */
    private static DaceServiceHandler dataHandler = null;

    /**
     * These three values are read only once, by CommonUtils.initSharedPreferences during init.
     */
    private static String mAppKey = null;
    private static String mDeviceId = null;
    private static String mChannel = null;


    @TargetApi(14)
    public static synchronized void init(final Context context, String deviceId, String appKey) {
        // Passes a null gateway and a cache size of 0 through to DaceServiceHandler.getInstance
        // unchanged.
        init(context, deviceId, appKey, null, 0);
    }

    @TargetApi(14)
    public static synchronized void init(final Context context, String deviceId, String appKey, String gateWay, int cacheSize) {
        // The class lock makes concurrent init calls run one at a time, so only the first passes
        // this check.
        if (isInit) {
            return;
        }
        isInit = true;

        mDeviceId = deviceId;
        mAppKey = appKey;

        /**create the data collector module**/
        dataHandler = DaceServiceHandler.getInstance(context, gateWay, cacheSize);
        // 初始化崩溃错误日志上传
        onError(context);
        // 封装客户端信息
        initSharedPreferences(context);

        // 获取/存储手机分辨率 ，不用每次重复获取
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Stored as width*height, for example "1080*1920", and refreshed on each process start
        // that calls init.
        MySharedPrefsMgr.setString("resolution", dm.widthPixels + "*" + dm.heightPixels);


        // 在 application 中注册 activity callback，所有 activity 停止后立即上传数据
        // API 14 以下不注册
        if (Build.VERSION.SDK_INT < 14) return;

        // Callbacks registered on the Application are told about every activity in this process,
        // not just the caller's.
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks(){
            // Counts started activities minus stopped ones. For example, A starts (1), B starts
            // on top (2), A stops (1), B stops (0), and only at 0 is the upload triggered.
            int showCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                showCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Each time the count falls to 0 or below, for example every time the app goes to
                // the background, an upload is queued.
                showCount--;
                if (showCount <= 0) {
                    sendDataImmediately();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

    }

    /**
     * Affects collected data only when called before init, since init hands mChannel to
     * CommonUtils just once.
     */
    public static void onSetChannel(String channel) {
        mChannel = channel;
    }

    /**
     * Same as the three-argument form with a null device id and app key.
     */
    public static synchronized void init(final Context context) {
        DaceSDKInterface.init(context, null, null);
    }


    /**
     * 初始化并发送第一条terminate
     */
    private static void initSharedPreferences(Context context) {
        // Must come before any MySharedPrefsMgr access, including the resolution write in init,
        // which runs after this method.
        MySharedPrefsMgr.init(context);
        if (CommonUtils.isMainProcess(context)) {
            String start = MySharedPrefsMgr.getString("start_time", "");
            // Read before CommonUtils.initSharedPreferences runs, so it reflects the stored state
            // from before this start; a missing or blank value counts as a first run.
            boolean firstTime = start == null || "".equals(start.trim());
            CommonUtils.initSharedPreferences(context, mAppKey, mDeviceId, mChannel);
            // Only the main process sends the start record, so secondary processes that call init
            // do not add another one.
            DaceSDKInterface.sendFirstTerminate(context, firstTime);
        }
    }

    /**
     * One thread runs tasks in submission order, so a begin stored here is visible to a later end
     * task, and an upload queued after records runs after they are posted.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private static void sendFirstTerminate(final Context context, final boolean firstTime) {
        Runnable runner = new Runnable() {
            public void run() {
                Terminate termData = new Terminate();
                termData.setPage("startApp");
                // The action is "firstTime" only on a first run and empty otherwise.
                termData.setAction(firstTime ? "firstTime" : "");
                insertCollectData(termData.toJsonString(), "t");
                // The app list is added only when CommonUtils.isTimeToSendApps allows it for this
                // firstTime value.
                if (CommonUtils.isTimeToSendApps(context, firstTime)) {
                    insertCollectData(DeviceInfo.getInstalledApps(context), "app");
                }
                // Queued from inside the worker, so the upload task runs after this task has
                // posted its records.
                DaceSDKInterface.sendDataImmediately();
            }
        };
        worker.execute(runner);
    }


    public static void onSystemExit(Context context) {
        if (CommonUtils.isMainProcess(context)) {
            // The stop record is queued before the upload request below, so it is included in that
            // upload.
            DaceSDKInterface.onTerminate(context, "stopApp", "");
        }
        sendDataImmediately();
    }

    /**
     * Synchronized because it is called both from worker tasks and from reportError on the
     * caller's thread. Every record goes to the handler as job 1002, with formatData pairing the
     * JSON with its type key.
     */
    private static synchronized void insertCollectData(String content, String key_type) {
        ContentValues values = CommonUtils.formatData(content, key_type);
        dataHandler.postJob(1002, values);
    }

    /**
     * Returns at once; the handler's trigger runs later on the worker.
     */
    private static synchronized void sendDataImmediately() {
        // 立即上传数据, queued on the worker so that the records queued before it are sent too
        worker.execute(new Runnable() {
            public void run() {
                dataHandler.triggerSendDataAsync();
            }
        });
    }

    // 初始化异常处理机制，当发生异常时收集错误日志及用户数据上传
    private static void onError(Context context) {
        // A single shared CrashHandler is set up with the given context.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(context);
    }


    /**
     * Runs on the caller's thread rather than the worker, so the error is posted before any queued
     * worker tasks. The context is not used.
     */
    public static void reportError(Context context, String errMsg) {
        ErrorInfo errData = new ErrorInfo();
        errData.setContext(errMsg);
        insertCollectData(errData.toJsonString(), "err");
    }


    /**
     * Stored right away under the event id as the key, replacing any earlier begin with the same
     * id. The duration 0 is only a placeholder until the end call.
     */
    public static void onBeginEvent(Context context, String event_id) {
        EventInfo evData = new EventInfo();
        evData.setTag(event_id);
        evData.setDuration(0L);
        MySharedPrefsMgr.setString(event_id, evData.toJsonString());
    }


    public static void onEndEvent(Context context, final String event_id) {
        // Checked on the caller's thread; if no begin is stored for this id, nothing is queued.
        if (!MySharedPrefsMgr.getString(event_id, "").equals("")) {
            Runnable runner = new Runnable() {
                public void run() {
                    try {
                        EventInfo evData = EventInfo.parseObject(MySharedPrefsMgr.getString(event_id, ""));
                        // Duration is now minus the time stored at begin. For example, begin at
                        // 1000 and end at 4500 gives 3500 ms. A parse error is caught and logged.
                        evData.setDuration(System.currentTimeMillis() - evData.getTime());
                        insertCollectData(evData.toJsonString(), "ev");
                        // Clearing the entry makes a repeated end for the same id do nothing.
                        MySharedPrefsMgr.setString(event_id, "");
                    } catch (Exception e) {
                        DaceLog.e("", e.getMessage(), e);
                    }
                }
            };
            worker.execute(runner);

        }
    }

    /**
     * Stored on the worker, so it stays ordered ahead of any later onKVEventEnd for the same id.
     */
    public static void onKVEventBegin(Context context, final String event_id, final Map<String, String> map) {
        Runnable runner = new Runnable() {
            public void run() {
                EventInfo evData = new EventInfo();
                evData.setTag(event_id);
                evData.setBody(map);
                evData.setDuration(0L);
                MySharedPrefsMgr.setString(event_id, evData.toJsonString());

            }
        };
        worker.execute(runner);
    }

    public static void onKVEventEnd(Context context, final String event_id) {
            Runnable runner = new Runnable() {

                public void run() {
                    // Checked on the worker, after the begin queued before it has stored its
                    // record. An end with no stored begin record for this id does nothing.
                    if (MySharedPrefsMgr.getString(event_id, "").equals("")) {
                        return;
                    }
                    try {
                        EventInfo evData = EventInfo.parseObject(MySharedPrefsMgr.getString(event_id, ""));
                        // Same duration rule as the plain end: now minus the time read from the
                        // stored begin record.
                        evData.setDuration(System.currentTimeMillis() - evData.getTime());
                        insertCollectData(evData.toJsonString(), "ev");
                        MySharedPrefsMgr.setString(event_id, "");
                    } catch (Exception e) {
                        DaceLog.e(TAG, e.getMessage(), e);
                    }
                }

            };
            worker.execute(runner);

    }

    /**
     * The duration comes from the caller, and nothing is stored in preferences.
     */
    public static void onEventDuration(Context context, final String event_id, final long duration) {
        Runnable runner = new Runnable() {

            public void run() {
                EventInfo evData = new EventInfo();
                evData.setTag(event_id);
                evData.setDuration(duration);
                insertCollectData(evData.toJsonString(), "ev");
            }

        };
        worker.execute(runner);
    }


    /**
     * Like the two-argument form, with a label added to the record.
     */
    public static void onEventDuration(Context context, final String event_id, final String label,
                                       final long duration) {
        Runnable runner = new Runnable() {
            public void run() {
                EventInfo evData = new EventInfo();
                evData.setTag(event_id);
                evData.setLabel(label);
                evData.setDuration(duration);
                insertCollectData(evData.toJsonString(), "ev");
            }

        };
        worker.execute(runner);
    }


    /**
     * Like the two-argument form, with the map as the record body.
     */
    public static void onEventDuration(Context context, final String event_id,
                                       final Map<String, String> map, final long duration) {
        Runnable runner = new Runnable() {

            public void run() {
                EventInfo evData = new EventInfo();
                evData.setTag(event_id);
                evData.setBody(map);
                evData.setDuration(duration);
                insertCollectData(evData.toJsonString(), "ev");
            }

        };
        worker.execute(runner);
    }

    public static void onEvent(Context context, final String event_id, final Map<String, String> map) {
        Runnable runner = new Runnable() {

            public void run() {
                EventInfo evData = new EventInfo();
                // An empty map gives a record with only the tag. The map must not be null, or the
                // worker task fails on this call.
                if (map.size() > 0) {
                    evData.setTag(event_id);
                    evData.setBody(map);
                } else {
                    evData.setTag(event_id);
                }
                insertCollectData(evData.toJsonString(), "ev");
            }

        };
        worker.execute(runner);

    }

    /**
     * Posts a record with only the tag and no duration.
     */
    public static void onEvent(Context context, final String event_id) {
        Runnable runner = new Runnable() {

            public void run() {
                EventInfo evData = new EventInfo();
                evData.setTag(event_id);
                insertCollectData(evData.toJsonString(), "ev");
            }

        };
        worker.execute(runner);
    }


    /**
     * Posts a record with the tag and label.
     */
    public static void onEvent(Context context, final String event_id, final String label) {
        Runnable runner = new Runnable() {

            public void run() {
                EventInfo evData = new EventInfo();
                evData.setTag(event_id);
                evData.setLabel(label);
                insertCollectData(evData.toJsonString(), "ev");
            }

        };
        worker.execute(runner);
    }

    public static void onResume(final Activity act) {
        Runnable runner = new Runnable() {

            public void run() {
                Terminate termData = new Terminate();
                // The page is the activity's full class name, which is the same key onPause later
                // uses.
                String page = act.getComponentName().getClassName();
                termData.setPage(page);
                termData.setAction("onResume");
                DaceLog.i(TAG, "onResume");
                // Saves this resume time under the page and "onResume", so a later onPause can
                // work out how long the page was shown.
                CommonUtils.putPageTime(termData.getPage(), termData.getAction(), termData.getTime());
                insertCollectData(termData.toJsonString(), "t");
            }

        };
        worker.execute(runner);
    }


    public static void onPause(final Activity act)
		{
		Runnable runner = new Runnable()
		{

		public void run()
			{
					Terminate termData = new Terminate();
				String page = act.getComponentName().getClassName();
				termData.setPage(page);
				termData.setAction("onPause");
				long pageTime = CommonUtils.getPageTime(termData.getPage(), "onResume");
				if (pageTime > 0)
					{
					// For example, a resume saved at 10000 and a pause at 12500 give 2500 ms. If
					// no resume time was saved (0 or less), the record has no duration.
					termData.setDuration(termData.getTime() - pageTime);
			}
					insertCollectData(termData.toJsonString(), "t");
	}

	};
		worker.execute(runner);
	}

    private static void onTerminate(final Activity act, final String action) {
        // Uses the activity's class name as the page, matching onResume and onPause.
        onTerminate(act, act.getComponentName().getClassName(), action);
    }

    /**
     * The context is not used; the record holds only the page and action plus whatever Terminate
     * sets itself.
     */
    private static void onTerminate(final Context context, final String page, final String action) {
        Runnable runner = new Runnable() {

            public void run() {
                Terminate termData = new Terminate();
                termData.setPage(page);
                termData.setAction(action);
                insertCollectData(termData.toJsonString(), "t");
            }

        };
        worker.execute(runner);
    }

    public static void onStop(final Activity act) {
        // Below API 14 no lifecycle callbacks are registered, so this check is what triggers an
        // upload when the app leaves the foreground.
        onTerminate(act, "onStop");
        // API 14 以下，进程不在前台时立即上传数据
        if (Build.VERSION.SDK_INT < 14 && !CommonUtils.isProcessOnForeground(act))
            sendDataImmediately();
    }

    /**
     * The create, start, restart and destroy hooks only queue a terminate record with their action
     * name.
     */
    public static void onCreate(final Activity act) {
        onTerminate(act, "onCreate");
    }

    public static void onStart(final Activity act) {
        onTerminate(act, "onStart");
    }

    public static void onRestart(final Activity act) {
        onTerminate(act, "onRestart");

    }

    public static void onDestroy(final Activity act) {
        onTerminate(act, "onDestroy");
    }


    /**
     * 设置用户名称
     */
    public static void onSetUserName(String username) {
        // Only stored in preferences; nothing here adds it to a record.
        MySharedPrefsMgr.setString("user_name", username);
    }

    /**
     * 设置用户id
     */
    public static void onSetUserId(String userId) {
        MySharedPrefsMgr.setString("user_id", userId);
    }

    /**
     * 设置电话号码
     */
    public static void onSetTelphone(String telphone) {
        MySharedPrefsMgr.setString("telphone", telphone);
    }

    /**
     * 设置本地缓存大小
     */
    public static void onSetCacheSize(long cacheSize) {
        // Passed straight to CacheUtils, separately from the cache size given to init.
        CacheUtils.setCacheSize(cacheSize);
    }

    /**
     * 设置调试模式
     */
    public static void setDebugMode(boolean bDebug) {
        // Sets a static flag read by DaceLog, which is shared across the whole process.
        DaceLog.isDebug = bDebug;
    }

    public static String getDeviceId() {
        // Reads the "android_id" preference, and returns an empty string when none is stored.
        return MySharedPrefsMgr.getString("android_id", "");
    }

}
