/*
 * Shared helpers for the analytics code. They fill MySharedPrefsMgr with device and client values
 * and a fresh session, decide when the installed-apps list is due, keep page times in memory,
 * inspect this process through ActivityManager and read manifest meta-data. The preference writers
 * need MySharedPrefsMgr.init to have run first, because its setters use the preferences without a
 * null check. Page times live only in a static map and are lost when the process ends.
 */
package com.obrefen.dace.utils;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.obrefen.dace.DaceSDKInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CommonUtils {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private static final long APPS_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    /**
     * Keyed by page and action joined with "|"; guarded by the class lock through the two
     * synchronized accessors.
     */
    private static final Map<String, Long> pageTimes = new HashMap<String, Long>();

    /**
     * Stores the client information that Header reads, and this launch's start_time and
     * session_id. A non-null appKey, deviceId or channel takes the place of the meta-data or
     * device value.
     */
    public static void initSharedPreferences(Context context, String appKey, String deviceId, String channel) {
        // Index 0 is stored trimmed as the CPU, and index 1 is stored as its frequency.
        String[] cpuInfo = DeviceInfo.getCpuInfo();
        MySharedPrefsMgr.setString("android_id", deviceId != null ? deviceId : DeviceInfo.getDeviceId(context));
        MySharedPrefsMgr.setString("cpu", cpuInfo[0].trim());
        MySharedPrefsMgr.setString("cpu_frequency", cpuInfo[1]);
        MySharedPrefsMgr.setString("package_name", DeviceInfo.getPackageName(context));
        MySharedPrefsMgr.setString("access", DeviceInfo.getAccess(context));
        MySharedPrefsMgr.setString("dace_tjval", appKey != null ? appKey : DeviceInfo.getDaceAppKey(context));
        MySharedPrefsMgr.setString("dace_channel", channel != null ? channel : DeviceInfo.getDaceChannel(context));
        MySharedPrefsMgr.setString("sdk_version", DaceSDKInterface.SDK_VERSION);
        MySharedPrefsMgr.setString("app_version", DeviceInfo.getAppVersion(context));
        MySharedPrefsMgr.setString("device_name", DeviceInfo.getDeviceName());
        MySharedPrefsMgr.setInt("app_version_code", DeviceInfo.getAppVersionCode(context));
        MySharedPrefsMgr.setInt("os_code", DeviceInfo.getSystemCode());
        MySharedPrefsMgr.setString("os_version_code", System.getProperty("os.version", ""));
        MySharedPrefsMgr.setString("os_release", DeviceInfo.getSystemRelease());
        MySharedPrefsMgr.setString("timezone_id", DeviceInfo.getTimezoneID());
        MySharedPrefsMgr.setString("timezone_name", DeviceInfo.getTimezoneName());
        MySharedPrefsMgr.setString("mac_aaddress", DeviceInfo.getMacAddress(context));
        MySharedPrefsMgr.setString("language", DeviceInfo.getLanguage());
        // Each call stamps a new start time and a new random session_id, which EventInfo and
        // Terminate pick up in their constructors; records made earlier keep the old session.
        MySharedPrefsMgr.setString("start_time", String.valueOf(System.currentTimeMillis()));
        MySharedPrefsMgr.setString("session_id", UUID.randomUUID().toString());
    }

    /**
     * Due on a first launch, then at most once a day; the time of the last list is kept.
     */
    public static boolean isTimeToSendApps(Context context, boolean firstTime) {
        long now = System.currentTimeMillis();
        // With no stored time, the default 0 makes the list due at any current clock value.
        long last = Long.parseLong(MySharedPrefsMgr.getString("apps_time", "0"));
        // Example: last list at 1,000,000 ms; at 87,399,999 the gap is one ms short of a day and
        // nothing is due, at 87,400,000 it is due. A true result also stores now, so the caller
        // should send whenever this returns true.
        if (firstTime || now - last >= APPS_INTERVAL_MS) {
            MySharedPrefsMgr.setString("apps_time", String.valueOf(now));
            return true;
        }
        return false;
    }

    /**
     * Wraps the content and its type as the key_content and key_type columns of one row.
     */
    public static ContentValues formatData(String content, String keyType) {
        ContentValues values = new ContentValues();
        values.put("key_type", keyType);
        values.put("key_content", content);
        return values;
    }

    public static synchronized void putPageTime(String page, String action, long time) {
        // A later time for the same pair replaces the earlier one.
        pageTimes.put(page + "|" + action, time);
    }

    public static synchronized long getPageTime(String page, String action) {
        Long time = pageTimes.get(page + "|" + action);
        // 0 stands for a pair that was never recorded.
        return time != null ? time : 0;
    }

    /**
     * Finds this process's entry by pid; null when the system gives no list or the pid is not in
     * it.
     */
    private static ActivityManager.RunningAppProcessInfo myProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process;
                }
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager.RunningAppProcessInfo process = myProcess(context);
        // The main process carries the package name as its process name; other processes of the
        // app, or an unknown one, give false.
        return process != null && context.getPackageName().equals(process.processName);
    }

    public static boolean isProcessOnForeground(Context context) {
        ActivityManager.RunningAppProcessInfo process = myProcess(context);
        // Only IMPORTANCE_FOREGROUND counts; visible or service importance gives false.
        return process != null
                && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * The application's meta-data value as text, numbers included, or the default when absent.
     */
    public static String getMetaData(Context context, String name, String defValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null) {
                // Example: an integer meta-data value 123 comes back as "123".
                return metaData.get(name).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and falls through to the default.
            DaceLog.e("CommonUtils", e.getMessage(), e);
        }
        return defValue;
    }

    public static boolean isNetworkAvailable(Context context) {
        return DeviceInfo.isNetAvailable(context);
    }

    public static boolean checkPermissions(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
