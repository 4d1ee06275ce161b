/*
 * Gathers the device, app, locale, location and user attributes that go with an upload into one
 * header object and renders it as JSON. The caller supplies only sign, and os is fixed. Every
 * other field is read from MySharedPrefsMgr once, at construction, so values stored later are not
 * seen by an existing Header unless they are set through its setters. toJsonString writes each
 * field under a short key, leaving out latitude and longitude when they are empty.
 */
package com.obrefen.dace.data;

import android.text.TextUtils;

import com.obrefen.dace.utils.MySharedPrefsMgr;

import org.json.JSONObject;

/**
 * 数据头类
 */
public class Header {
    private String os; //操作系统-系统标识
    private String cpu; //cpu型号
    private String package_name; //APP包名
    private String access; //接入方式
    private String frequency; //CPU频率
    private String app_key; //appkey
    private String app_channel; //渠道名称
    /**
     * The only field passed in by the caller rather than read from preferences; it is written
     * under the key sgn.
     */
    private String sign; //token值-客户鉴权
    private String sdk_version; //SDK的版本号
    private String app_version; //APP版本号
    private String device_id; // 设备ID
    private String device_model; //设备型号
    private String resolution; //设备分辨率
    private int app_version_code; //用户手机app的versionCode
    private int os_code; //操作系统API级别
    private String os_version_code; //操作系统内核版本
    private String os_release; //操作系统版本
    private String timezone_id; //时区ID
    private String timezone_name; //时区名称
    private String mac_address; //Mac
    private String language; //语言
    private String latitude; //纬度
    private String longitude; //经度
    private String country_name; //国家
    private String admin_area; //省份
    private String locality; //市
    private String sub_locality; //地区
    private String user_id; //用户ID
    private String user_name; //用户名
    private String phone; //电话号码

    /**
     * Type tag for header records; ErrorInfo uses "err" in the same way.
     */
    public final static String TYPE = "h";

    /**
     * Each MySharedPrefsMgr read passes its own default, "" for strings and 0 for the two ints,
     * which applies to keys with nothing stored. The values are read once here, not on each
     * toJsonString call.
     */
    public Header(String sign) {
        this.sign = sign;
        // Preference keys do not always match the field names: device_id comes from android_id,
        // frequency from cpu_frequency, app_key from dace_tjval, app_channel from dace_channel,
        // device_model from device_name, admin_area from adminarea and phone from telphone.
        // Renaming a key here breaks the link to whatever code stores that value.
        setDevice_id(MySharedPrefsMgr.
                getString("android_id", ""));
        // Fixed rather than read, so every header reports Android whatever has been stored.
        setOs("Android");
        setCpu(MySharedPrefsMgr.
                getString("cpu", ""));
        setPackage_name(MySharedPrefsMgr.
                getString("package_name", ""));
        setAccess(MySharedPrefsMgr.
                getString("access", ""));
        setFrequency(MySharedPrefsMgr.
                getString("cpu_frequency", ""));
        setApp_key(MySharedPrefsMgr.
                getString("dace_tjval", ""));
        setApp_channel(MySharedPrefsMgr.
                getString("dace_channel", ""));
        setSdk_version(MySharedPrefsMgr.
                getString("sdk_version", ""));
        setApp_version(MySharedPrefsMgr.
                getString("app_version", ""));
        setDevice_model(MySharedPrefsMgr.
                getString("device_name", ""));
        setResolution(MySharedPrefsMgr.
                getString("resolution", ""));
        setApp_version_code(MySharedPrefsMgr.
                getInt("app_version_code", 0));
        setOs_code(MySharedPrefsMgr.
                getInt("os_code", 0));
        setOs_version_code(MySharedPrefsMgr.
                getString("os_version_code", ""));
        setOs_release(MySharedPrefsMgr.
                getString("os_release", ""));
        setTimezone_id(MySharedPrefsMgr.
                getString("timezone_id", ""));
        setTimezone_name(MySharedPrefsMgr.
                getString("timezone_name", ""));
        // The key is spelled mac_aaddress, and it must match the spelling used wherever the
        // address is saved; otherwise this read returns the default "".
        setMac_address(MySharedPrefsMgr.
                getString("mac_aaddress", ""));
        setLanguage(MySharedPrefsMgr.
                getString("language", ""));
        setLatitude(MySharedPrefsMgr.
                getString("latitude", ""));
        setLongitude(MySharedPrefsMgr.
                getString("longitude", ""));
        setCountry_name(MySharedPrefsMgr.
                getString("country_name", ""));
        setAdmin_area(MySharedPrefsMgr.
                getString("adminarea", ""));
        setLocality(MySharedPrefsMgr.
                getString("locality", ""));
        setSub_locality(MySharedPrefsMgr.
                getString("sub_locality", ""));
        setUser_id(MySharedPrefsMgr.
                getString("user_id", ""));
        setUser_name(MySharedPrefsMgr.
                getString("user_name", ""));
        setPhone(MySharedPrefsMgr.
                getString("telphone", ""));
    }

    public String getOs() {
        return os;
    }

    /**
     * Setters change only this instance and nothing here writes back to MySharedPrefsMgr, so a
     * Header built later reads the stored values again.
     */
    public void setOs(String os) {
        this.os = os;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getApp_channel() {
        return app_channel;
    }

    public void setApp_channel(String app_channel) {
        this.app_channel = app_channel;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getApp_version_code() {
        return app_version_code;
    }

    public void setApp_version_code(int app_version_code) {
        this.app_version_code = app_version_code;
    }

    public int getOs_code() {
        return os_code;
    }

    public void setOs_code(int os_code) {
        this.os_code = os_code;
    }

    public String getOs_version_code() {
        return os_version_code;
    }

    public void setOs_version_code(String os_version_code) {
        this.os_version_code = os_version_code;
    }

    public String getOs_release() {
        return os_release;
    }

    public void setOs_release(String os_release) {
        this.os_release = os_release;
    }

    public String getTimezone_id() {
        return timezone_id;
    }

    public void setTimezone_id(String timezone_id) {
        this.timezone_id = timezone_id;
    }

    public String getTimezone_name() {
        return timezone_name;
    }

    public void setTimezone_name(String timezone_name) {
        this.timezone_name = timezone_name;
    }

    public String getMac_address() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getAdmin_area() {
        return admin_area;
    }

    public void setAdmin_area(String admin_area) {
        this.admin_area = admin_area;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getSub_locality() {
        return sub_locality;
    }

    public void setSub_locality(String sub_locality) {
        this.sub_locality = sub_locality;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 转化为json字符串
     * @return
     */
    public String toJsonString() {
        // The JSON is built by hand with short keys. String values are written as JSON strings,
        // and a null field prints as "".
        StringBuffer sb = new StringBuffer("{");
        // Keys are written in a fixed order as short codes, e.g. package_name as pkg, device_id as
        // did and os_release as osr. The receiving side has to know these codes, so renaming one
        // changes the payload format.
        sb.append("\"os\":").append(JSONObject.quote(os)).append(",");
        sb.append("\"cpu\":").append(JSONObject.quote(cpu)).append(",");
        sb.append("\"pkg\":").append(JSONObject.quote(package_name)).append(",");
        sb.append("\"acs\":").append(JSONObject.quote(access)).append(",");
        sb.append("\"freq\":").append(JSONObject.quote(frequency)).append(",");
        sb.append("\"appk\":").append(JSONObject.quote(app_key)).append(",");
        sb.append("\"appch\":").append(JSONObject.quote(app_channel)).append(",");
        sb.append("\"sgn\":").append(JSONObject.quote(sign)).append(",");
        sb.append("\"sdkv\":").append(JSONObject.quote(sdk_version)).append(",");
        sb.append("\"appv\":").append(JSONObject.quote(app_version)).append(",");
        sb.append("\"did\":").append(JSONObject.quote(device_id)).append(",");
        sb.append("\"dm\":").append(JSONObject.quote(device_model)).append(",");
        sb.append("\"res\":").append(JSONObject.quote(resolution)).append(",");
        // The two ints are wrapped in quotes by hand rather than through quote, so they arrive as
        // strings. For example, app_version_code 12 gives "appvc":"12" and an unset os_code gives
        // "osc":"0". Digits and a minus sign need no escaping.
        sb.append("\"appvc\":\"").append(app_version_code).append("\",");
        sb.append("\"osc\":\"").append(os_code).append("\",");
        sb.append("\"osvc\":").append(JSONObject.quote(os_version_code)).append(",");
        sb.append("\"osr\":").append(JSONObject.quote(os_release)).append(",");
        sb.append("\"tzid\":").append(JSONObject.quote(timezone_id)).append(",");
        sb.append("\"tzn\":").append(JSONObject.quote(timezone_name)).append(",");
        sb.append("\"mac\":").append(JSONObject.quote(mac_address)).append(",");
        sb.append("\"lan\":").append(JSONObject.quote(language)).append(",");
        // Latitude and longitude are the only optional keys. TextUtils.isEmpty is true for null or
        // "", so an unset location leaves out lat and long entirely instead of writing empty
        // strings. Each appends its own trailing comma so the object stays well formed. For
        // example, latitude "31.2" with longitude "" yields "lat":"31.2", and no long key.
        if (!TextUtils.isEmpty(latitude)) {
            sb.append("\"lat\":").append(JSONObject.quote(latitude)).append(",");
        }
        if (!TextUtils.isEmpty(longitude)) {
            sb.append("\"long\":").append(JSONObject.quote(longitude)).append(",");
        }
        // uid, phn and un are always written. un comes last and carries no trailing comma, so any
        // key added after it must put a comma before itself.
        sb.append("\"uid\":").append(JSONObject.quote(user_id)).append(",");
        sb.append("\"phn\":").append(JSONObject.quote(phone)).append(",");
        sb.append("\"un\":").append(JSONObject.quote(user_name));
        sb.append("}");
        // If every preference read returns its default and sign is "abc", the result begins
        // {"os":"Android","cpu":"", includes "sgn":"abc", and "appvc":"0","osc":"0", has no lat or
        // long, and ends "uid":"","phn":"","un":""}.
        return sb.toString();
    }
}
