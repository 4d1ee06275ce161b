/*
 * Holds one installed application's name, package, version, channel and install and update times,
 * filled through setters, and writes them as a compact JSON object with short keys. The times go
 * out as quoted decimal strings rather than JSON numbers.
 */
package com.obrefen.dace.data;

import org.json.JSONObject;

/**
 * 已安装应用信息
 */
public class AppInfo {

    private String appName; //应用名称
    private String packageName; //包名
    private String version; //版本
    private long firstInstallTime; //首次安装时间
    private long lastUpdateTime; //最后更新时间
    private String channel; //渠道

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * 转化为json字符串; the channel is left out when unset.
     */
    public String toJsonString() {
        // Builds the text by hand so the keys come out in this fixed order; JSONObject.quote
        // escapes each string value.
        StringBuffer sb = new StringBuffer("{");
        sb.append("\"an\":").append(JSONObject.quote(appName)).append(",");
        sb.append("\"pn\":").append(JSONObject.quote(packageName)).append(",");
        sb.append("\"ver\":").append(JSONObject.quote(version)).append(",");
        if (channel != null) {
            sb.append("\"ch\":").append(JSONObject.quote(channel)).append(",");
        }
        // Example: firstInstallTime 1500 gives "fit":"1500", a string, so a reader must parse it
        // back into a number.
        sb.append("\"fit\":\"").append(firstInstallTime).append("\",");
        sb.append("\"lut\":\"").append(lastUpdateTime).append("\"}");
        return sb.toString();
    }
}
