/*
 * Gathers device, network, app and locale facts from Android system services, build constants and
 * /proc, returning them as plain strings and numbers. Several getters first check a permission
 * through CommonUtils.checkPermissions and fall back to "" or false when it is missing or a call
 * fails. Screen size and scale are only stored here: callers set them and read them back later.
 * getDeviceId is the one stateful path, caching its first answer after trying the telephony id,
 * then the Android ID, then a random UUID.
 */
package com.obrefen.dace.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obrefen.dace.data.AppInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Screen metrics are not measured here; they stay 0 until the setters are called.
     */
    private static float screenWidth = 0;
    private static float screenHeight = 0;
    private static float scale;

    /**
     * Result of getDeviceId, kept for the life of the process; null means it has not been computed
     * yet.
     */
    private static String deviceId = null;

    public static float getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(float screenWidth) {
        DeviceInfo.screenWidth = screenWidth;
    }

    public static float getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(float screenHeight) {
        DeviceInfo.screenHeight = screenHeight;
    }

    public static float getScale() {return scale;}

    public static void setScale(float scale) {DeviceInfo.scale = scale;}

    public static boolean isNetWorkEnable(Context context) {
        return isNetAvailable(context);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Reports whether the Wi-Fi network in particular is connected, regardless of which
        // network is currently active.
        return ni != null ? ni.getState() == NetworkInfo.State.CONNECTED : false;
    }

    public static boolean isMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return ni != null && ni.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Without ACCESS_NETWORK_STATE this logs and returns false without asking ConnectivityManager.
     * Otherwise it is true only when an active network exists and is CONNECTED.
     */
    public static boolean isNetAvailable(Context context){
        boolean isNetAvailable;
        if(CommonUtils.checkPermissions(context,Manifest.permission.ACCESS_NETWORK_STATE)){
            isNetAvailable = false;
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                    isNetAvailable = true;
                }
            }
        }else {
            isNetAvailable= false;
            DaceLog.e("lost permission", Manifest.permission.ACCESS_NETWORK_STATE);
        }
        return isNetAvailable;
    }

    public static boolean isSdcardExist() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * True only for UMTS, HSDPA, HSPA and HSUPA. getAccess uses a wider list of types for its "3G"
     * label.
     */
    public static boolean is3G(Context context) {
        boolean type = false;
        TelephonyManager telephoneManager = ( TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephoneManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                type = true;
                break;
            default:
                type = false;
        }
        return type;
    }

    public static int get3GType(Context context) {
        TelephonyManager telephoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephoneManager.getNetworkType();
    }

    public static String getDaceAppKey(Context context) {
        // Reads the DACE_APPKEY meta-data entry through CommonUtils, with "" as the default.
        return CommonUtils.getMetaData(context, "DACE_APPKEY", "");
    }

    public static String getDaceChannel(Context context) {
        return CommonUtils.getMetaData(context, "UMENG_CHANNEL", "");
    }

    /**
     * Matches "zh" anywhere in the locale string, so both "zh_CN" and "zh_TW" count.
     */
    public static boolean bChineseVersion(Context context) {
        return context.getResources().getConfiguration().locale.toString().contains("zh");
    }

    public static String getMacAddress(Context context) {
        String macAddress = "";
        try {
            if (CommonUtils.checkPermissions(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // An absent address gives "", and any exception thrown inside the try also leaves
                // "".
                macAddress = (wifiInfo.getMacAddress() != null) ? wifiInfo.getMacAddress() : "";
            } else {
                DaceLog.e("lost permissioin", "lost----->" + Manifest.permission.ACCESS_WIFI_STATE);
                macAddress = "";
            }

        } catch (Throwable e) {
        }
        return macAddress;
    }

    public static String getSubscriberId(Context context) {
        String subscriberId;
        if (CommonUtils.checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = tel.getSubscriberId();
        } else {
            DaceLog.e("lost permission", "lost--->" + Manifest.permission.READ_PHONE_STATE);
            subscriberId ="";
        }

        return subscriberId;
    }

    public static String getDeviceId(Context context) {

        // The chain below always ends with a non-null id, so it runs once per process and every
        // later call returns the cached value.
        if (deviceId != null) {
            return deviceId;
        }

        // Telephony failures, such as a missing READ_PHONE_STATE permission, are swallowed so the
        // chain can fall through to the Android ID.
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tel.getDeviceId();
        }
        catch(Throwable e){
        }
        if(deviceId == null){
            deviceId = DeviceInfo.getAndroidId(context);
        }
        // A random UUID is the last resort and is held only in memory, so a new one is made in
        // each new process.
        if (!validateDeviceId()) {
            deviceId = getUUID();
        }

        return deviceId;
    }

    // An id made of one repeated character (e.g. all zeros) is treated as invalid
    private static boolean validateDeviceId() {
        // A null id or one shorter than two characters is invalid. Example: "abc" builds the
        // pattern "a{3}", which does not match, so it is valid; "aaaa" builds "a{4}", which
        // matches, so it is not.
        boolean isValid = false;
        if (deviceId != null && deviceId.length() >= 2) {
            String rule = deviceId.substring(0, 1) + "{" + deviceId.length() + "}";
            isValid = !deviceId.matches(rule);
        }
        return isValid;
    }

    public static int getAppVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DaceLog.e("error", e.getMessage(), e);
        }
        // Returns 0 when the package lookup fails.
        return packInfo != null ? packInfo.versionCode : 0;
    }

    /**
     * Returns "" when no network is available. "Wi-Fi" wins whenever the Wi-Fi network is
     * connected; otherwise the telephony network type chooses "2G", "3G", "4G" or "Unknown".
     */
    public static String getAccess(Context context) {
        String access = "";
        if (isNetAvailable(context)) {
            if (isWifi(context)) {
                access = "Wi-Fi";
            } else {
                switch (get3GType(context)) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        access = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        access = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        access = "4G";
                        break;
                    default:
                        access  = "Unknown";
                }
            }
        }
        return access;
    }

    public static String getTimezoneName() {
        TimeZone tz = TimeZone.getDefault();
        // Gives the short standard-time name, for example "PST", even while daylight saving is in
        // effect.
        return  tz.getDisplayName(false, TimeZone.SHORT);
    }

    public static String getTimezoneID() {
        TimeZone tz = TimeZone.getDefault();
        return  tz.getID();
    }

    public static int getSystemCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Example: manufacturer "samsung" with model "SM-G900" gives "Samsung SM-G900", while "HTC"
     * with "HTC One" gives just "HTC One". The prefix test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character; null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = (packInfo != null) ? packInfo.versionName : "";
        } catch (Throwable e) {
        }
        return version;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Fills two fields from the first two lines of /proc/cpuinfo. For "Processor : ARMv7 Processor
     * rev 0 (v7l)" the first field becomes "ARMv7 Processor rev 0 (v7l) ", with a trailing space;
     * the second field is the third token of the next line. Any failure, including a short file,
     * keeps whatever was filled so far.
     */
    public static String[] getCpuInfo() {
        String line;
        String[] cpuInfo = { "", "" };
        String[] tokens;
        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fr, 8192);
            line = reader.readLine();
            tokens = line.split("\\s+");
            for (int i = 2; i < tokens.length; i++) {
                cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
            }
            line = reader.readLine();
            tokens = line.split("\\s+");
            cpuInfo[1] += tokens[2];
        } catch (Throwable e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return cpuInfo;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Comes from secure settings; getDeviceId falls back to it when telephony gives no id.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getInstalledApps(Context context){
        String result = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            StringBuffer buffer = new StringBuffer();
            if(packageInfoList != null) {
                for (PackageInfo packageInfo : packageInfoList) {
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        AppInfo app = new AppInfo();
                        app.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                        app.setPackageName(packageInfo.packageName);
                        // Name and code are joined with no separator, so version "1.2" with code
                        // 12 becomes "1.212".
                        app.setVersion(packageInfo.versionName + packageInfo.versionCode);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            app.setFirstInstallTime(packageInfo.firstInstallTime);
                            app.setLastUpdateTime(packageInfo.lastUpdateTime);
                        }
                        ApplicationInfo appInfo = null;
                        try {
                            // The channel is read from each app's own UMENG_CHANNEL meta-data;
                            // apps without it leave it unset on AppInfo.
                            appInfo = packageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                            if (null != appInfo && null != appInfo.metaData) {
                                String channelName = appInfo.metaData.getString("UMENG_CHANNEL");
                                if (null != channelName) {
                                    app.setChannel(channelName);
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        buffer.append(app.toJsonString()).append(",");
                    }
                }
                // Removes the trailing comma left by the last entry.
                if ((buffer != null) && (buffer.length() > 0)) {
                    buffer.deleteCharAt(buffer.length() - 1);
                }
                result = buffer.toString();
            }
        }
        catch(Throwable e){
        }
        return result;
    }
}
